/*
 * Shows the client's conversation list using both the client and messaging view models, each
 * obtained from the same back-stack entry and controller. Opening a conversation navigates to its
 * chat route, and tab changes go to the caller's allerOnglet.
 */
package com.galsalix.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.galsalix.app.ui.chat.MessagerieViewModel
import com.galsalix.app.ui.client.ClientMessagesScreen
import com.galsalix.app.ui.client.ClientViewModel
import com.galsalix.app.ui.client.OngletClient

/* Route Messages client : affiche les conversations avec les ViewModels client et
   messagerie, l'ouverture d'une discussion et le changement d'onglet. */
internal class ClientMessagesRoute(
    private val nav: NavHostController,
    private val allerOnglet: (OngletClient) -> Unit,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val clientVM: ClientViewModel = clientVm(backStackEntry, nav)
        val mesgVM: MessagerieViewModel = messagerieVm(backStackEntry, nav)
        // Remembered against nav. The conversation id clicked on screen is handed to
        // Routes.clientChat to build the destination.
        val onChatClick: (String) -> Unit = remember(nav) { { id: String -> nav.navigate(Routes.clientChat(id)) } }
        ClientMessagesScreen(clientVM, mesgVM, onChatClick, allerOnglet)
    }
}
