/*
 * A product record read from and written to Firestore, with getters that Firestore skips when
 * saving and that derive promotion state, the price to charge, the discount and grouped variants.
 */
package com.galsalix.app.data.model

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

data class Produit(
    val id: String = "",
    val vendeurId: String = "",
    val boutiqueId: String = "",
    val nom: String = "",
    val description: String = "",
    val categorieId: String = "",
    val prix: Double = 0.0,
    val prixPromo: Double = 0.0,
    val devise: String = "USD",
    val quantiteDisponible: Int = 0,
    val photos: List<String> = emptyList(),
    val variantes: List<String> = emptyList(),
    val ville: String = "",
    val statut: StatutProduit = StatutProduit.EN_ATTENTE_VALIDATION,
    @ServerTimestamp val dateCreation: Date? = null,
    @ServerTimestamp val dateModification: Date? = null
) {
    /**
     * A promotion counts only when its price is positive and below the normal price, so prix 20
     * with prixPromo 15 qualifies.
     */
    @get:Exclude val enPromo: Boolean get() = prixPromo > 0 && prixPromo < prix
    @get:Exclude val prixActuel: Double get() = if (enPromo) prixPromo else prix
    @get:Exclude val groupesVariantes: List<Pair<String, List<String>>> get() =
        variantes.mapNotNull { ligne ->
            val type = ligne.substringBefore(":", "").trim()
            val valeurs = ligne.substringAfter(":", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
            // A line such as "Taille: S, M" becomes ("Taille", [S, M]); a line without a colon or
            // without values is dropped.
            if (type.isNotEmpty() && valeurs.isNotEmpty()) type to valeurs else null
        }
    /**
     * With prix 20 and prixPromo 15 this gives round(25.0), which is 25.
     */
    @get:Exclude val remisePourcent: Int get() = if (enPromo) Math.round((1 - prixPromo / prix) * 100).toInt() else 0
}
