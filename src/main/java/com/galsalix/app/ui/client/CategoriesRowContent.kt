/*
 * Renders a titled, horizontally scrolling row of category pastilles from the catalogue state,
 * spaced 6 dp apart. The first item comes from ClientHomeAllPastilleItem, followed by one
 * CategoryPastilleItem for each category in the current list.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galsalix.app.data.model.Categorie

class CategoriesRowContent(
    private val state: State<CatalogueState>,
    private val model: ClientViewModel
) {
    @Composable
    operator fun invoke() {
        Column(Modifier, Arrangement.Top, Alignment.Start) {
            TitreSection("Catégories")
            val p = 6.dp
            val horizontal = Arrangement.spacedBy(p)
            LazyRow(horizontalArrangement = horizontal) {
                item {
                    ClientHomeAllPastilleItem(model, state)
                }
                // Reading state.value inside the row content means a new categories list
                // recomposes the row.
                val list = state.value.categories
                // The key lambda returns the category id, so items stay matched to their category
                // when the list changes order.
                items(
                    list.size,
                    IndexedItemKey({ index: Int, categorie: Categorie -> categorie.id }, list),
                    IndexedItemContentType(list),
                    { i -> with(CategoryPastilleItem(list, model, state)) { Content(i) } }
                )
            }
        }
    }
}
