/*
 * Wraps the account destination. Each call gets a client view model from clientVm using the
 * back-stack entry and the controller, then renders CompteScreen with that model, tab switching
 * and logout.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.ui.client.CompteScreen
import com.galsalix.app.ui.client.OngletClient

/** Destination Compte — delegue a [CompteScreen]. */
class CompteRoute(
    private val nav: NavHostController,
    private val allerOnglet: (OngletClient) -> Unit,
    private val logout: () -> Unit
) {
    /**
     * The view model is requested again on every invocation, not held by this class.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CompteScreen(clientVm(entry, nav), allerOnglet, logout)
    }
}
