/*
 * Renders the empty-state text for the delivery list in a column: a bold line chosen by the
 * current tab, then a small hint line.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

internal class CarteBlancheContent(
    private val onglet: MutableIntState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Reading intValue subscribes this text to the tab state; 0 gives the pending message, any
        // other value the finished one.
        Text(
            text = if (onglet.intValue == 0) "Aucune livraison en attente." else "Aucune livraison terminée.",
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = "Les commandes que l'admin vous confie apparaissent ici, avec une notification 🔔.",
            style = MaterialTheme.typography.bodySmall
        )
    }
}
