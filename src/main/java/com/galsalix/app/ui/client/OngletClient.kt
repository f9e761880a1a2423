/*
 * Lists the client area's five tabs in declaration order, each pairing a route string, a displayed
 * label and a Material icon.
 */
package com.galsalix.app.ui.client

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector

/** Les onglets de l'espace client. */
enum class OngletClient(val route: String, val libelle: String, val icone: ImageVector) {
    ACCUEIL("client_home", "Accueil", Icons.Default.Home),
    MESSAGES("client_messages", "Messages", Icons.Default.Email),
    PANIER("client_panier", "Panier", Icons.Default.ShoppingCart),
    /**
     * The List icon comes from the AutoMirrored set, so it flips under right-to-left layouts,
     * unlike the other four icons.
     */
    COMMANDES("client_commandes", "Commandes", Icons.AutoMirrored.Filled.List),
    COMPTE("client_compte", "Compte", Icons.Default.Person),
}
