/*
 * Wraps the orders destination. Each call gets a client view model from clientVm with the
 * back-stack entry and controller, then renders MesCommandesScreen with it and the tab-switch
 * callback.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.ui.client.MesCommandesScreen
import com.galsalix.app.ui.client.OngletClient

/** Destination Mes Commandes — delegue a [MesCommandesScreen]. */
class MesCommandesRoute(private val nav: NavHostController, private val allerOnglet: (OngletClient) -> Unit) {
    /**
     * The model is fetched on each invocation, so this class keeps no state of its own.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MesCommandesScreen(clientVm(entry, nav), allerOnglet)
    }
}
