/*
 * Bundles eight Long counters into one immutable value; each defaults to zero, so any can be
 * omitted.
 */
package com.galsalix.app.data.repository

data class StatsAdmin(
    val utilisateurs: Long = 0,
    val boutiques: Long = 0,
    val boutiquesEnAttente: Long = 0,
    val produitsEnLigne: Long = 0,
    val produitsEnAttente: Long = 0,
    val commandes: Long = 0,
    val commandesEnAttente: Long = 0,
    val paiementsEnAttente: Long = 0,
)
