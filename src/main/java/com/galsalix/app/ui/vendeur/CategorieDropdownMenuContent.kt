/*
 * Fills the category dropdown with a reset entry followed by one entry per category. Every entry
 * writes its choice into the shared selected-id state and then sets menuCategorie to false, which
 * closes the menu. The button label reads the same id to show the choice.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galsalix.app.data.model.Categorie

@Composable
internal fun ColumnScope.CategorieDropdownMenuContent(
    categorieId: MutableState<String>,
    menuCategorie: MutableState<Boolean>,
    categories: State<List<Categorie>>,
) {
    // This entry sets the selection back to an empty id.
    DropdownMenuItem(
        text = { Text("Choisir une catégorie") },
        onClick = {
            categorieId.value = ""
            menuCategorie.value = false
        },
    )
    // Categories are listed in list order, and the menu rebuilds when the list state changes.
    categories.value.forEach { c ->
        DropdownMenuItem(
            text = { CategorieMenuItemText(c) },
            onClick = {
                categorieId.value = c.id
                menuCategorie.value = false
            },
        )
    }
}
