/*
 * Renders the notifications screen as a navigation destination, handing it the
 * NotificationsViewModel and a back action that pops the current entry.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.ui.components.EcranNotifications
import com.galsalix.app.ui.components.NotificationsViewModel

// Destination : Notifications
internal class NotificationsDestination(
    private val nvm: NotificationsViewModel,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per nav so the same lambda survives recomposition; the trailing Unit makes
        // its type () -> Unit instead of returning popBackStack's Boolean.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        EcranNotifications(nvm, onBack)
    }
}
