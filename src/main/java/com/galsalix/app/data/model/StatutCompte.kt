/*
 * The two account states; User defaults to ACTIF.
 */
package com.galsalix.app.data.model

enum class StatutCompte { ACTIF, SUSPENDU }
