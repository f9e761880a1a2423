/*
 * Shows the product whose id the back-stack entry carries, with back, cart, chat and shop actions.
 * Back, chat and shop act on the NavHostController. The cart action only calls the caller's
 * allerOnglet with PANIER, so it switches tab rather than pushing a route.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.ui.client.ClientViewModel
import com.galsalix.app.ui.client.OngletClient
import com.galsalix.app.ui.client.ProduitDetailScreen

/* Route Détail produit : affiche le produit dont l'identifiant est passé en argument,
   avec les actions retour / panier / discussion / boutique. */
internal class ProduitDetailRoute(
    private val nav: NavHostController,
    private val allerOnglet: (OngletClient) -> Unit,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val clientVM: ClientViewModel = clientVm(backStackEntry, nav)
        // Without an "id" argument, the screen receives an empty id rather than null.
        val produitId = backStackEntry.arguments?.getString("id") ?: ""
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Keyed on allerOnglet, not nav, because that is the only value this lambda captures.
        val onPanier: () -> Unit = remember(allerOnglet) { { allerOnglet(OngletClient.PANIER) } }
        val onChatClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientChat(id)) } }
        val onBoutiqueClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientBoutique(id)) } }
        ProduitDetailScreen(clientVM, produitId, onBack, onPanier, onChatClick, onBoutiqueClick)
    }
}
