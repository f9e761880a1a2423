/*
 * Wraps the cart destination. Each call asks clientVm for a client view model from the back-stack
 * entry and controller, then renders PanierScreen with it and the tab-switch callback.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.ui.client.OngletClient
import com.galsalix.app.ui.client.PanierScreen

/** Destination Panier — delegue a [PanierScreen]. */
class PanierRoute(private val nav: NavHostController, private val allerOnglet: (OngletClient) -> Unit) {
    /**
     * Unlike the account route, no logout callback is passed.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PanierScreen(clientVm(entry, nav), allerOnglet)
    }
}
