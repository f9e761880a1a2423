/*
 * Draws a search box that writes each keystroke into the caller's recherche state. Nothing here
 * filters; the caller reads that state to act on the query.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * As an extension on LazyItemScope it can only be called from a lazy list item block, though it
 * uses nothing from that scope.
 */
@Composable
internal fun LazyItemScope.RechercheField(recherche: MutableState<String>) {
    // Both container colours are set to white, so the fill stays the same whether or not the field
    // has focus.
    OutlinedTextField(
        value = recherche.value,
        onValueChange = { recherche.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Chercher un produit") },
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = Color.White,
            unfocusedContainerColor = Color.White,
        ),
    )
}
