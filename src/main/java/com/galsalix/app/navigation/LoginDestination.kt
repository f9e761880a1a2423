/*
 * Renders the login screen as a navigation destination, passing the shared AuthViewModel, the
 * goHome callback taking a Role, and two lambdas that push the register and forgot routes.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.data.model.Role
import com.galsalix.app.ui.auth.AuthViewModel
import com.galsalix.app.ui.auth.LoginScreen

// Destination : Login
internal class LoginDestination(
    private val vm: AuthViewModel,
    private val goHome: (Role) -> Unit,
    private val nav: NavHostController,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both lambdas are remembered per nav controller so recomposition reuses them; these route
        // strings must match the ones the destinations are registered under.
        val onRegister = remember(nav) { { nav.navigate("register") } }
        val onForgot = remember(nav) { { nav.navigate("forgot") } }
        LoginScreen(vm, goHome, onRegister, onForgot)
    }
}
