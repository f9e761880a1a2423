/*
 * Six payment states, from INITIE to confirmed, failed, cancelled or refunded.
 */
package com.galsalix.app.data.model

enum class StatutPaiement {
    INITIE,
    EN_ATTENTE,
    CONFIRME,
    ECHEC,
    ANNULE,
    REMBOURSE
}
