/*
 * Shows the name of the currently selected category, or a prompt when none is chosen, with a
 * dropdown arrow after it. The label reads the shared category list and the selected id, which the
 * dropdown menu writes.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.galsalix.app.data.model.Categorie

@Composable
internal fun RowScope.CategorieDropdownLabel(
    categories: State<List<Categorie>>,
    categorieId: MutableState<String>,
) {
    // The first category whose id equals the selected id supplies the name. When no category
    // matches, the prompt is shown instead.
    val nomAffiché = categories.value.firstOrNull {
        it.id == categorieId.value
    }?.nom ?: "Choisir une catégorie"
    Text(
        nomAffiché,
        modifier = Modifier.weight(1f),
    )
    // The arrow is decorative next to the text, so it has no accessibility description.
    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
}
