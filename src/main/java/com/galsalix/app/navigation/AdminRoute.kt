/*
 * Adapts the admin destination to a callable that draws AdminScreen, passing through only the
 * logout callback given at construction.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.galsalix.app.ui.admin.AdminScreen

/** Destination admin — delegue a [AdminScreen]. */
class AdminRoute(private val logout: () -> Unit) {
    /**
     * Takes the same parameters as a Navigation Compose content lambda.
     */
    @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AdminScreen(logout)
    }
}
