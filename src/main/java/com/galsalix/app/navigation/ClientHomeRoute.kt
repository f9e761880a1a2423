/*
 * Builds the client home screen from the client view model obtained for this back-stack entry.
 * Clicks on products, seller types and shops become navigation calls, while tab switching is left
 * to the allerOnglet function supplied by the caller instead of going through nav.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.client.ClientHomeScreen
import com.galsalix.app.ui.client.ClientViewModel
import com.galsalix.app.ui.client.OngletClient

/* Route Accueil client : affiche l'écran d'accueil avec le ViewModel client et les
   actions de navigation (détail produit / magasins / boutique). */
internal class ClientHomeRoute(
    private val nav: NavHostController,
    private val allerOnglet: (OngletClient) -> Unit,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val clientVM: ClientViewModel = clientVm(backStackEntry, nav)
        // Remembered against nav, so these callbacks keep one identity across recompositions.
        val onProduitClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientProduit(id)) } }
        // A null seller type passes a null name to Routes.clientMagasins. A non-null type passes
        // its enum name, which MagasinsRoute turns back into a TypeVendeur with valueOf.
        val onMagasinClick: (TypeVendeur?) -> Unit = remember(nav) { { t: TypeVendeur? -> nav.navigate(Routes.clientMagasins(t?.name)) } }
        val onBoutiqueClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientBoutique(id)) } }
        ClientHomeScreen(clientVM, onProduitClick, allerOnglet, onMagasinClick, onBoutiqueClick)
    }
}
