/*
 * Renders the shop page for the shop id carried by the back-stack entry. Its product, chat and
 * back actions act on the NavHostController held by the class, and each callback is built once per
 * controller before being handed to BoutiquePageScreen.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.ui.client.BoutiquePageScreen
import com.galsalix.app.ui.client.ClientViewModel

/* Route Boutique : affiche la page de la boutique dont l'identifiant est passé en argument,
   avec les actions de navigation (détail produit / discussion / retour). */
internal class BoutiqueRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val clientVM: ClientViewModel = clientVm(backStackEntry, nav)
        // A missing arguments bundle or "id" key yields an empty id, so the screen always receives
        // a non-null String.
        val boutiqueId = backStackEntry.arguments?.getString("id") ?: ""
        // Keyed on nav, so this lambda keeps the same instance across recompositions until the
        // controller changes; the two callbacks below follow the same rule.
        val onProduitClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientProduit(id)) } }
        val onChatClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientChat(id)) } }
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        BoutiquePageScreen(clientVM, boutiqueId, onProduitClick, onChatClick, onBack)
    }
}
