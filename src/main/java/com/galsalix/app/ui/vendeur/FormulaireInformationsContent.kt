/*
 * Renders the information section of a product form: a name field, a description field and a
 * category picker. The caller owns all state as Compose state objects. The text fields write each
 * edit straight back into that state. The picker's button sets menuCategorie to true to open the
 * menu; dismissing the menu or choosing an entry sets it back to false. The chosen id lands in
 * categorieId, which the button label reads.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.galsalix.app.data.model.Categorie

@Composable
internal fun ColumnScope.FormulaireInformationsContent(
    nom: MutableState<String>,
    description: MutableState<String>,
    menuCategorie: MutableState<Boolean>,
    categories: State<List<Categorie>>,
    categorieId: MutableState<String>,
) {
    Text("Informations", fontWeight = FontWeight.Bold)
    // singleLine keeps the product name on one line, so Enter does not insert a line break.
    OutlinedTextField(
        value = nom.value,
        onValueChange = { nom.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Nom du produit *") },
        singleLine = true,
    )
    // minLines makes the field at least four lines tall even when empty.
    OutlinedTextField(
        value = description.value,
        onValueChange = { description.value = it },
        modifier = Modifier.fillMaxWidth(),
        minLines = 4,
        label = { Text("Description") },
        placeholder = { Text("Décrivez votre produit") },
    )
    // The Box anchors the DropdownMenu to the button's position, so the menu opens at the button.
    Box(contentAlignment = Alignment.TopStart) {
        OutlinedButton(
            onClick = { menuCategorie.value = true },
            modifier = Modifier.fillMaxWidth(),
        ) {
            CategorieDropdownLabel(categories, categorieId)
        }
        // Dismissing the menu, for example by tapping outside it, only closes it and leaves the
        // selected category unchanged.
        DropdownMenu(
            expanded = menuCategorie.value,
            onDismissRequest = { menuCategorie.value = false },
        ) {
            CategorieDropdownMenuContent(categorieId, menuCategorie, categories)
        }
    }
}
