/*
 * Sort choices, each carrying the label shown on screen.
 */
package com.galsalix.app.ui.client

/**
 * Les options de tri.
 */
enum class Tri(val libelle: String) {
    PERTINENCE("Pertinence"),
    PRIX_CROISSANT("Prix ↑"),
    PRIX_DECROISSANT("Prix ↓"),
    NOUVEAUTES("Nouveautés"),
}
