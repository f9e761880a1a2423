/*
 * Renders the body of a rating dialog for one order line. It works on three state holders owned by
 * the caller. The set of already rated products is only read, and only to tell loading from
 * loaded. The star count and the comment are read and written here, so the caller can submit them.
 * The dialog shows a spinner, a message or the rating form.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.LigneCommande

internal class DialogueAvisFormulaireContent(
    private val ligne: LigneCommande?,
    private val dejaNotes: MutableState<Set<String>?>,
    private val commentaire: MutableState<String>,
    private val note: MutableIntState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val produitsNotes = dejaNotes.value
        when {
            // The loading check runs first, so a null line is not reported as everything rated
            // before the set has arrived.
            produitsNotes == null -> CircularProgressIndicator()
            // With the set loaded, a null line means no product of the order is left to rate.
            ligne == null -> Text(
                "Vous avez déjà noté tous les produits de cette commande.",
            )
            else -> Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Stars are numbered 1 to 5. Star i shows filled when i is at most the current
                    // note, so with a note of 3 stars 1 to 3 show ★ and stars 4 and 5 show ☆.
                    repeat(5) { index ->
                        val i = index + 1
                        val etoile = if (i <= note.intValue) "★" else "☆"
                        Text(
                            text = etoile,
                            modifier = Modifier
                                .clickable(
                                    onClick = { note.intValue = i },
                                )
                                .padding(4.dp),
                            color = Color(0xFFF7C516),
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                }

                // Every keystroke writes straight into the caller's comment state; the field may
                // stay empty.
                OutlinedTextField(
                    value = commentaire.value,
                    onValueChange = { commentaire.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Commentaire (facultatif)") },
                    minLines = 3,
                )
            }
        }
    }
}
