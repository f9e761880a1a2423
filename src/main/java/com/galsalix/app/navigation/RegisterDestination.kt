/*
 * Renders the registration screen as a navigation destination with the shared AuthViewModel, the
 * goHome callback taking a Role, and a back action that pops the stack.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.data.model.Role
import com.galsalix.app.ui.auth.AuthViewModel
import com.galsalix.app.ui.auth.RegisterScreen

// Destination : Register
internal class RegisterDestination(
    private val vm: AuthViewModel,
    private val goHome: (Role) -> Unit,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per nav so recomposition keeps one lambda; Unit replaces popBackStack's
        // Boolean result.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        RegisterScreen(vm, goHome, onBack)
    }
}
