/*
 * Builds the app's single Compose navigation graph around one NavController, with AuthViewModel
 * and NotificationsViewModel created once at its top. The start screen is splash; splash, login
 * and register report a Role, and go() then clears the whole back stack before opening that role's
 * home route, while doLogout() clears it back to login. The unread count and a way to open the
 * notifications screen reach every screen through LocalNotifs. Client screens live in a nested
 * client_graph and obtain shared view models scoped to that graph's back stack entry.
 */
package com.galsalix.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.navigation
import androidx.navigation.compose.rememberNavController
import com.galsalix.app.data.model.Role
import com.galsalix.app.ui.auth.AuthViewModel
import com.galsalix.app.ui.chat.MessagerieViewModel
import com.galsalix.app.ui.client.ClientViewModel
import com.galsalix.app.ui.client.OngletClient
import com.galsalix.app.ui.components.EtatNotifs
import com.galsalix.app.ui.components.NotificationsSysteme
import com.galsalix.app.ui.components.NotificationsViewModel
import com.galsalix.app.ui.components.VerificationMiseAJour
import com.galsalix.app.ui.components.LocalNotifs

/**
 * Routeur de l'application, branché sur AuthViewModel.
 * Il fournit aussi l'état des notifications (NotificationsViewModel) aux écrans.
 */
@Composable
fun AppNavHost() {
    val nav = rememberNavController()
    val authVm: AuthViewModel = viewModel(factory = AuthViewModel.Factory)

    // popUpTo(0) with inclusive removes every entry, so Back after sign-in cannot return to splash
    // or login.
    fun go(role: Role) {
        nav.navigate(role.homeRoute()) { popUpTo(0) { inclusive = true } }
    }
    // Popping the whole stack also removes client_graph, which clears the view models scoped to it
    // through messagerieVm and clientVm.
    fun doLogout() {
        authVm.logout()
        nav.navigate("login") { popUpTo(0) { inclusive = true } }
    }

    // Notifications
    val notifVm: NotificationsViewModel = viewModel(factory = NotificationsViewModel.Factory)
    val notifs by notifVm.notifications.collectAsState()

    // Vrai une fois connecté, c'est-à-dire hors des écrans splash / login / register / forgot.
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    // Inside the client graph the route is the screen's own, for example "client_home", which
    // gives true; it is false on the four pre-auth screens and before the graph has a current
    // entry (null).
    val estConnecte = route != null && route !in setOf("splash", "login", "register", "forgot")

    // Module notifications.
    NotificationsSysteme(vm = notifVm)
    // Vérification de mise à jour.
    VerificationMiseAJour(declencheur = if (estConnecte) "connecte" else null)

    // Recomputed on each recomposition from the collected list, for example three notifications
    // with one marked lu gives 2.
    val nbNonLues = notifs.count { !it.lu }
    CompositionLocalProvider(
        LocalNotifs provides EtatNotifs(
            nonLues = nbNonLues,
            ouvrir = { nav.navigate("notifications") },
        )
    ) {
    NavHost(navController = nav, startDestination = "splash") {

        composable("notifications") {
            // Each destination helper returns a lambda that is invoked straight away with the
            // composable's scope and its back stack entry.
            NotificationsDestination(notifVm, nav)(this, it)
        }

        composable("splash") {
            SplashDestination(authVm, nav) { role -> go(role) }(this, it)
        }

        // ----- Auth -----
        composable("login") { LoginDestination(authVm, { go(it) }, nav)(this, it) }
        composable("register") { RegisterDestination(authVm, { go(it) }, nav)(this, it) }
        composable("forgot") { ForgotPasswordDestination(authVm, nav)(this, it) }

        // ----- Client -----
        navigation(startDestination = "client_home", route = "client_graph") {
            // Tab switching keeps at most client_home plus one tab on the stack: home, then
            // panier, then commandes leaves home and commandes. launchSingleTop stops a reselected
            // tab from being stacked twice, and ACCUEIL just pops back to client_home without
            // recreating it.
            fun allerOnglet(onglet: OngletClient) {
                if (onglet == OngletClient.ACCUEIL) {
                    nav.popBackStack("client_home", inclusive = false)
                } else {
                    nav.navigate(onglet.route) {
                        popUpTo("client_home"); launchSingleTop = true
                    }
                }
            }
            // Accueil client
            composable("client_home") { ClientHomeRoute(nav) { allerOnglet(it) }(this, it) }
            // Magasins d'une catégorie
            composable("client_magasins/{type}") { MagasinsRoute(nav)(this, it) }
            // Boutique
            composable("client_boutique/{id}") { BoutiqueRoute(nav)(this, it) }
            // Messagerie
            composable("client_messages") { ClientMessagesRoute(nav) { allerOnglet(it) }(this, it) }
            // Chat
            composable("client_chat/{id}") { ChatRoute(nav)(this, it) }
            // Produit
            composable("client_produit/{id}") { ProduitDetailRoute(nav) { allerOnglet(it) }(this, it) }
            // Panier
            composable("client_panier") { PanierRoute(nav) { allerOnglet(it) }(this, it) }
            // Commandes
            composable("client_commandes") { MesCommandesRoute(nav) { allerOnglet(it) }(this, it) }
            // Compte
            composable("client_compte") { CompteRoute(nav, { allerOnglet(it) }, { doLogout() })(this, it) }
        }

        // ----- Vendeur / Admin / Livreur -----
        composable("vendeur_home") { VendeurHomeRoute { doLogout() }(this, it) }
        // Unlike the client screens, these role screens only receive the logout callback.
        composable("admin_home") { AdminRoute { doLogout() }(this, it) }
        composable("livreur_home") { LivreurRoute { doLogout() }(this, it) }
    }
    }
}

// MessagerieViewModel rattaché au graphe client
@Composable
fun messagerieVm(
    entry: NavBackStackEntry, nav: NavHostController,
): MessagerieViewModel {
    // remember(entry) resolves the graph entry once per screen entry. getBackStackEntry throws if
    // client_graph is not on the stack, so this may only be called from client destinations.
    // Because the owner is the graph, every client screen gets the same MessagerieViewModel
    // instance.
    val graphe = remember(entry) { nav.getBackStackEntry("client_graph") }
    return viewModel<MessagerieViewModel>(
        viewModelStoreOwner = graphe,
        factory = MessagerieViewModel.Factory)
}

// ClientViewModel partagé à l'échelle du graphe client (persiste entre les écrans)
@Composable
fun clientVm(entry: NavBackStackEntry, nav: NavHostController): ClientViewModel {
    // Same scoping as messagerieVm: one ClientViewModel survives moves between client screens
    // until client_graph is popped.
    val graphe = remember(entry) { nav.getBackStackEntry("client_graph") }
    return viewModel<ClientViewModel>(
        viewModelStoreOwner = graphe,
        factory = ClientViewModel.Factory)
}
