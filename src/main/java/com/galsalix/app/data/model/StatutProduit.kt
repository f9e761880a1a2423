/*
 * Five product states covering stock, deactivation and a validation step.
 */
package com.galsalix.app.data.model

enum class StatutProduit {
    DISPONIBLE, RUPTURE, INACTIF, EN_ATTENTE_VALIDATION, REFUSE
}
