/*
 * Draws the product at a given list index as a 150 dp wide card. A click passes the product id to
 * the callback, and the add action hands the product to the view model.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galsalix.app.data.model.Produit

class ProduitItemContent(
    private val produits: List<Produit>,
    private val onProduit: (String) -> Unit,
    private val model: ClientViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val p = produits[index]
        // remember, keyed on the callback and the product, reuses the same lambda across
        // recompositions until either of them changes.
        val onClick = remember(onProduit, p) { { onProduit(p.id) } }
        val onAdd: () -> Unit = remember(model, p) { { model.ajouter(p) } }
        ProduitCard(p, onClick, onAdd, Modifier.width(150.dp))
    }
}
