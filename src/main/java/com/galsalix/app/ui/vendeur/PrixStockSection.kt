/*
 * Renders the price-and-stock part of a form inside a parent Column, binding each field to a
 * MutableState<String> owned by the caller, so every edit writes straight into that state and
 * recomposition shows it. All values stay raw text: nothing here parses or validates numbers, so
 * the caller must convert prix, prixPromo and quantite itself. Currency is picked by two chips
 * that write fixed codes into devise.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Section du formulaire : prix, devise, prix promo, quantité, ville. */
@Composable
internal fun ColumnScope.PrixStockSection(
    prix: MutableState<String>,
    devise: MutableState<String>,
    prixPromo: MutableState<String>,
    quantite: MutableState<String>,
    ville: MutableState<String>,
) {
    Text("Prix et stock", fontWeight = FontWeight.Bold)
    // Inside this Row, Modifier.weight(1f) gives the price field whatever width is left after the
    // two chips are measured.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = prix.value,
            onValueChange = { prix.value = it },
            modifier = Modifier.weight(1f),
            label = { Text("Prix") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // Each chip's selected flag comes from comparing devise to its code, so if devise holds
        // anything else, an empty string for example, neither chip shows as selected. Clicking the
        // already selected chip writes the same value again.
        FilterChip(
            selected = devise.value == "USD",
            onClick = { devise.value = "USD" },
            label = { Text("USD") },
        )
        FilterChip(
            selected = devise.value == "CDF",
            onClick = { devise.value = "CDF" },
            label = { Text("CDF") },
        )
    }
    // The Decimal keyboard only shapes the soft keyboard, and pasted text is still accepted. An
    // empty value is left for the caller to read as no promotion.
    OutlinedTextField(
        value = prixPromo.value,
        onValueChange = { prixPromo.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Prix promo (optionnel)") },
        supportingText = { Text("Laisser vide si pas de promotion") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
    // The Number keyboard likewise restricts nothing, so the caller must still handle non-digit or
    // empty input.
    OutlinedTextField(
        value = quantite.value,
        onValueChange = { quantite.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Quantité en stock") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
    OutlinedTextField(
        value = ville.value,
        onValueChange = { ville.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Ville") },
        singleLine = true,
    )
}
