/*
 * Adds a free-text variants block to the form. It shows a bold title, a muted help text with the
 * expected one-choice-per-line format, and a multi-line field bound to the caller's variantes
 * state.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/** Section du formulaire : saisie libre des variantes (une ligne par choix). */
@Composable
internal fun ColumnScope.VariantesSection(variantes: MutableState<String>) {
    Text("Variantes (facultatif)", fontWeight = FontWeight.Bold)
    // The \n escapes put each example on its own line, matching the line-per-choice format the
    // field expects.
    Text(
        text = "Une ligne par choix proposé au client. Exemples :\nTaille: S, M, L, XL\nCouleur: Noir, Blanc, Rouge\nPointure: 40, 41, 42",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    // Text is stored as typed, newlines included. Nothing here splits lines or checks the "Name:
    // a, b" shape, so the caller must parse it. minLines = 3 only sets the starting height.
    OutlinedTextField(
        value = variantes.value,
        onValueChange = { variantes.value = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Variantes") },
        singleLine = false,
        minLines = 3,
    )
}
