/*
 * Wraps the forgot-password screen as a navigation destination, giving it the shared AuthViewModel
 * and a back action that pops the nav controller's stack.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.ui.auth.AuthViewModel
import com.galsalix.app.ui.auth.ForgotPasswordScreen

// Destination : Forgot
internal class ForgotPasswordDestination(
    private val vm: AuthViewModel,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // remember(nav) keeps one lambda across recompositions, and the trailing Unit discards
        // popBackStack's Boolean so the lambda is typed () -> Unit.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        ForgotPasswordScreen(vm, onBack)
    }
}
