/*
 * Dismiss slot for the rating dialog: shows a "Plus tard" button that runs the caller's close
 * callback, and renders nothing when no line is left to rate.
 */
package com.galsalix.app.ui.client

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.galsalix.app.data.model.LigneCommande

internal class DialogueAvisPlusTardContent(
    private val ligne: LigneCommande?,
    private val onFermer: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (ligne != null) {
            TextButton(
                onClick = onFermer,
                content = { Text("Plus tard") },
            )
        }
    }
}
