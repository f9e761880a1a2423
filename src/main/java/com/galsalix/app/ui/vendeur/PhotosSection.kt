/*
 * Renders the photo part of a seller form inside a Column: a count of stored URLs plus newly
 * picked URIs out of six, a hint, a thumbnail strip and two add buttons. All state belongs to the
 * caller, and this code only reads and mutates the given lists and flag.
 */
package com.galsalix.app.ui.vendeur

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The ColumnScope receiver means this can only be called from inside a Column.
 */
@Composable
internal fun ColumnScope.PhotosSection(
    photosExistantes: SnapshotStateList<String>,
    nouvellesPhotos: SnapshotStateList<Uri>,
    choixPhotos: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    dialogueLien: MutableState<Boolean>,
) {
    // Both snapshot lists are read here, so a change to either recomposes the count, e.g. 2 stored
    // plus 3 picked shows "Photos (5/6)".
    Text(
        "Photos (${photosExistantes.size + nouvellesPhotos.size}/6)",
        fontWeight = FontWeight.Bold
    )
    Text(
        "La première photo est l'image principale. Des photos nettes sur fond clair vendent mieux.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    // Existing photos are keyed with "u", newly picked ones with "n", so keys never collide.
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // toList() iterates a copy, so removing a photo edits the original list and triggers
        // recomposition.
        items(photosExistantes.toList(), key = { "u$it" }) { url ->
            Vignette(url, onRemove = { photosExistantes.remove(url) })
        }
        // Picked photos always follow stored ones in the strip.
        items(nouvellesPhotos.toList(), key = { "n$it" }) { uri ->
            Vignette(uri, onRemove = { nouvellesPhotos.remove(uri) })
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The picker's List<Uri> result goes to the caller's launcher callback, and weight 1f
        // gives each button half the row.
        OutlinedButton(
            onClick = {
                choixPhotos.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
            modifier = Modifier.weight(1f)
        ) { Text("+ Ajouter photo") }
        // Only sets the flag to true, and nothing here resets it.
        OutlinedButton(
            onClick = { dialogueLien.value = true },
            modifier = Modifier.weight(1f)
        ) { Text("+ Ajouter photo via un lien") }
    }
}
