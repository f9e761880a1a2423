package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.ui.chat.EcranChat
import com.galsalix.app.ui.chat.MessagerieViewModel

/* Route Discussion : affiche la discussion dont l'identifiant est passé en argument,
   avec le ViewModel de messagerie et l'action de retour. */
internal class ChatRoute(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val mesgVM: MessagerieViewModel = messagerieVm(backStackEntry, nav)
        // A missing id falls back to an empty string, so EcranChat always gets a non-null String.
        val chatId = backStackEntry.arguments?.getString("id") ?: ""
        // Remembered per controller. Back pops this entry instead of navigating forward.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        EcranChat(mesgVM, chatId, onBack)
    }
}
