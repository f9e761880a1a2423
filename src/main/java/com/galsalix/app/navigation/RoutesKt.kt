@file:JvmName("RoutesKt")

package com.galsalix.app.navigation

import com.galsalix.app.data.model.Role

/**
 * Without an else branch, a new Role value fails compilation until it gets a home route.
 */
fun Role.homeRoute(): String = when (this) {
    Role.CLIENT -> Routes.CLIENT_HOME
    Role.VENDEUR -> Routes.VENDEUR_HOME
    Role.LIVREUR -> Routes.LIVREUR_HOME
    Role.ADMIN -> Routes.ADMIN_HOME
}
