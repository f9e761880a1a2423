package com.galsalix.app.core

object Constants {
    /** Adresses (minuscules, sans espaces) toujours administratrices une fois vérifiées. */
    val ADMIN_EMAILS = setOf("admin@galsalix.com")
}
