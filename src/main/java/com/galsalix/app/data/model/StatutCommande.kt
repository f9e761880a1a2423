/*
 * Nine order states, ending with cancellation and refund states.
 */
package com.galsalix.app.data.model

enum class StatutCommande {
    EN_ATTENTE,
    CONFIRMEE,
    EN_PREPARATION,
    PRETE,
    EN_LIVRAISON,
    LIVREE,
    ANNULEE,
    REMBOURSEMENT_EN_COURS,
    REMBOURSEE
}
