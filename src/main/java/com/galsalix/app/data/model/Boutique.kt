/*
 * Describes a seller's shop; every property has a default, so Kotlin gives the no-argument
 * constructor Firestore mapping needs.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * tauxCommission defaults from Forfait.GRATUIT, not from the forfait argument, so another plan
 * needs its rate passed too; Firestore fills a null dateCreation with server time on write.
 */
data class Boutique(
    val id: String = "",
    val proprietaireId: String = "",
    val nom: String = "",
    val description: String = "",
    val logo: String = "",
    val telephone: String = "",
    val adresse: String = "",
    val ville: String = "",
    val typeVendeur: TypeVendeur = TypeVendeur.BOUTIQUE,
    val horaires: String = "",
    val numeroRccm: String = "",
    val numeroPaiement: String = "",
    val operateurPaiement: String = "",
    val statutValidation: StatutValidation = StatutValidation.EN_ATTENTE,
    val forfait: Forfait = Forfait.GRATUIT,
    val tauxCommission: Double = Forfait.GRATUIT.commission,
    val forfaitExpireLe: Date? = null,
    val videos: List<String> = emptyList(),
    /** Version des CGU acceptée par le vendeur. */
    val cguVersion: String = "",
    val cguAccepteesLe: Date? = null,
    @ServerTimestamp val dateCreation: Date? = null
)
