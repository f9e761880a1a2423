/*
 * Renders one category pastille in a lazy list and marks it selected when the catalogue state's
 * categorieId equals this category's id.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.galsalix.app.data.model.Categorie

internal class CategoryPastilleItem(
    private val items: List<Categorie>,
    private val vm: ClientViewModel,
    private val state: State<CatalogueState>
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val cat = items[i]
        PastilleCategorie(
            categorie = cat,
            index = i + 1,
            selectionnee = state.value.categorieId == cat.id,
            onClick = remember(vm, cat) { ChoisirCategorieAction(vm, cat) }
        )
    }
}
