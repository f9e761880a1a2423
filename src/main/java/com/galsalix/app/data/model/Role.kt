/*
 * The four roles a User can hold; User defaults to CLIENT.
 */
package com.galsalix.app.data.model

enum class Role { CLIENT, VENDEUR, LIVREUR, ADMIN }
