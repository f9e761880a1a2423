/*
 * Renders the all-categories pastille at index 0. It is selected when no categorieId is set, and a
 * click clears the selection by passing null.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.ClientHomeAllPastilleItem(
    vm: ClientViewModel,
    state: State<CatalogueState>
) {
    val sel = state.value.categorieId == null
    PastilleCategorie(
        categorie = null,
        index = 0,
        selectionnee = sel,
        onClick = { vm.choisirCategorie(null) }
    )
}
