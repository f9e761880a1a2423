/*
 * Holds shared constants for the daily ad price and the terms-of-use version.
 */
package com.galsalix.app.data.model

const val PRIX_PUB_PAR_JOUR = 5.0
const val VERSION_CGU = "2026-11"
