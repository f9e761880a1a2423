/*
 * Builds a menu entry's text from a category's icon and name.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.galsalix.app.data.model.Categorie

@Composable
internal fun CategorieMenuItemText(c: Categorie) {
    // Blank parts are dropped before joining. For example, icon "*" and name "Pain" give "* Pain",
    // while a blank icon gives just "Pain".
    val libelle = listOf(c.icone, c.nom).filter { !it.isBlank() }.joinToString(" ")
    Text(libelle)
}
