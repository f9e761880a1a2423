/*
 * Holds the route strings for every destination and maps each role to its home route. Patterns
 * containing {placeholders} are registered with the graph. The matching builder functions fill
 * them in for navigate calls.
 */
package com.galsalix.app.navigation

import com.galsalix.app.data.model.Role

/** Routes de navigation (Navigation Compose). */
object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val FORGOT = "forgot"
    const val CLIENT_GRAPH = "client_graph"   // conteneur des onglets client
    const val VENDEUR_HOME = "vendeur_home"
    const val LIVREUR_HOME = "livreur_home"
    const val ADMIN_HOME = "admin_home"

    // Ecrans du client.
    const val CLIENT_PRODUIT = "client_produit/{id}"
    const val CLIENT_BOUTIQUE = "client_boutique/{id}"
    const val CLIENT_MAGASINS = "client_magasins/{type}"   // type ou TOUS
    const val CLIENT_CHAT = "client_chat/{id}"
    const val CLIENT_PANIER = "client_panier"
    const val CLIENT_COMMANDES = "client_commandes"
    const val CLIENT_MESSAGES = "client_messages"
    const val CLIENT_COMPTE = "client_compte"
    const val CLIENT_HOME = "client_home"

    /**
     * Builders must keep the same prefix as their pattern, e.g. clientProduit("42") gives
     * "client_produit/42".
     */
    fun clientProduit(id: String) = "client_produit/$id"
    fun clientBoutique(id: String) = "client_boutique/$id"
    /**
     * A null type becomes the TOUS segment, so clientMagasins(null) gives "client_magasins/TOUS".
     */
    fun clientMagasins(type: String?) = "client_magasins/${type ?: "TOUS"}"
    fun clientChat(id: String) = "client_chat/$id"

    /** Notifications. */
    const val NOTIFICATIONS = "notifications"
}

/**
 * The when is exhaustive over Role, so a new role will not compile until it is given a home route
 * here.
 */
fun Role.homeRoute(): String = when (this) {
    Role.CLIENT -> Routes.CLIENT_HOME
    Role.VENDEUR -> Routes.VENDEUR_HOME
    Role.LIVREUR -> Routes.LIVREUR_HOME
    Role.ADMIN -> Routes.ADMIN_HOME
}
