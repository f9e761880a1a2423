/*
 * Adapts the delivery destination to a callable that draws LivreurHomeScreen, forwarding only the
 * logout callback stored at construction.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.galsalix.app.ui.livraison.LivreurHomeScreen

/** Destination livreur — delegue a [LivreurHomeScreen]. */
class LivreurRoute(private val logout: () -> Unit) {
    /**
     * Takes the same parameters as a Navigation Compose content lambda.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LivreurHomeScreen(logout)
    }
}
