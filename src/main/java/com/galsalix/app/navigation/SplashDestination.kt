/*
 * Restores a saved session when the start destination appears and routes from the result, showing
 * a centred spinner meanwhile. With no session it opens login with the back stack cleared;
 * otherwise it passes the user's role to goHome.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.galsalix.app.data.model.Role
import com.galsalix.app.ui.auth.AuthViewModel

// Destination de démarrage : restauration de la session puis redirection
internal class SplashDestination(
    private val vm: AuthViewModel,
    private val nav: NavHostController,
    private val goHome: (Role) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Keyed on Unit, the effect runs once when this destination enters composition, not on
        // recomposition, and is cancelled if the destination leaves composition before it
        // finishes.
        LaunchedEffect(Unit) {
            val u = vm.restoreSession()
            if (u == null) {
                // Aucune session : écran de connexion en vidant toute la pile
                nav.navigate("login") { popUpTo(0) { inclusive = true } }
            } else {
                // This branch does not pop the splash entry itself, so what happens to the back
                // stack depends on goHome.
                goHome(u.role)
            }
        }
        // The spinner is the only content here and stays visible until navigation away from this
        // destination happens.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }
}
