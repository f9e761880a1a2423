/*
 * Adapts the seller destination to a callable that draws VendeurHomeScreen, forwarding only the
 * logout callback stored at construction.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.galsalix.app.ui.vendeur.VendeurHomeScreen

/** Destination vendeur — delegue a [VendeurHomeScreen]. */
class VendeurHomeRoute(private val logout: () -> Unit) {
    /**
     * Takes the same parameters as a Navigation Compose content lambda.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        VendeurHomeScreen(logout)
    }
}
