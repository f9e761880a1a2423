/*
 * Immutable snapshot of the catalogue screen. Both derived lists are recomputed on every read.
 * produitsFiltres applies the search text, then the chosen sort. nouveautes ignores search and
 * sort and keeps the ten newest products.
 */
package com.galsalix.app.ui.client

import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Produit

/** État de l'UI catalogue (immuable). */
data class CatalogueState(
    val chargement: Boolean = false,
    val produits: List<Produit> = emptyList(),
    val categories: List<Categorie> = emptyList(),
    val categorieId: String? = null,
    val recherche: String = "",
    val tri: Tri = Tri.PERTINENCE,
    val erreur: String? = null
) {
    /** Catalogue affiché = filtré par recherche (nom, description, ville), puis trié. */
    val produitsFiltres: List<Produit>
        get() {
            // The query and each field are lowercased, so matching is a case-insensitive substring
            // test; a query of only spaces trims to empty and skips filtering.
            val q = recherche.trim().lowercase()
            val filtres = if (q.isEmpty()) produits else produits
                .filter {
                    it.nom.lowercase().contains(q) ||
                        it.description.lowercase().contains(q) ||
                        it.ville.lowercase().contains(q)
                }
            // PERTINENCE keeps the repository order, and the Kotlin sorts are stable, so products
            // with equal prices or dates keep their relative order.
            return when (tri) {
                Tri.PERTINENCE -> filtres
                Tri.PRIX_CROISSANT -> filtres.sortedBy { it.prix }
                Tri.PRIX_DECROISSANT -> filtres.sortedByDescending { it.prix }
                Tri.NOUVEAUTES -> filtres.sortedByDescending { it.dateCreation }
            }
        }

    /** Section « Nouveautés » : les plus récents, tous rayons confondus. */
    val nouveautes: List<Produit>
        get() = produits.sortedByDescending { it.dateCreation }.take(10)
}
