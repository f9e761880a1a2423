package com.galsalix.app.ui.client

import com.galsalix.app.data.model.Produit

/** Ligne du panier : produit + quantité + variante choisie. */
data class LignePanier(val produit: Produit, val quantite: Int, val variante: String = "") {
    /** Clé unique : un produit avec deux variantes différentes = deux lignes. */
    val cle: String get() = produit.id + "|" + variante
    /**
     * Recomputed on every read from the current price, e.g. 2.5 × 4 = 10.0.
     */
    val total: Double get() = produit.prixActuel * quantite
}
