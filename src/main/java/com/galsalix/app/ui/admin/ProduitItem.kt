package com.galsalix.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Produit
import com.galsalix.app.ui.components.CarteBlanche

// Card of a product awaiting validation, shown at position `index` of the lazy list.
@Composable
fun LazyItemScope.ProduitItem(
    items: List<Produit>,
    vm: AdminViewModel,
    categories: State<List<Categorie>>,
    index: Int,
) {
    // index must lie within items, or IndexOutOfBoundsException is thrown before the card is
    // drawn.
    val p = items[index]
    CarteBlanche {
        ProduitCardContent(produit = p, vm = vm, categories = categories)
    }
}
