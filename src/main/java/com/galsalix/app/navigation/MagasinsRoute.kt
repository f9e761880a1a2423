package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.client.ClientViewModel
import com.galsalix.app.ui.client.MagasinsScreen

/* Route Magasins : affiche la liste des magasins, filtrée par le type de vendeur passé
   en argument (null si absent ou inconnu), avec les actions boutique / retour. */
internal class MagasinsRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val typeStr = backStackEntry.arguments?.getString("type")
        // valueOf is case-sensitive and throws on an unknown name. runCatching turns that, like a
        // missing argument, into null instead of a crash.
        val initialType = typeStr?.let { runCatching { TypeVendeur.valueOf(it) }.getOrNull() }
        val clientVM: ClientViewModel = clientVm(backStackEntry, nav)
        val onBoutiqueClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientBoutique(id)) } }
        // Back pops this entry rather than navigating, so returning never adds an entry.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        MagasinsScreen(clientVM, initialType, onBoutiqueClick, onBack)
    }
}
