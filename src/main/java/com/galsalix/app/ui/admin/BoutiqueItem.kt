/*
 * Renders one pending shop as a card in a lazy list, reading its name, optional description,
 * phone, address and request date, and offering two buttons that call `validerBoutique` with true
 * or false.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.galsalix.app.data.model.Boutique
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.formatCourt

// Card of a shop awaiting validation, shown at position `index` of the lazy list.
@Composable
fun LazyItemScope.BoutiqueItem(items: List<Boutique>, vm: AdminViewModel, index: Int) {
    // `index` must lie within `items`, or this lookup throws.
    val b = items[index]
    CarteBlanche {
        Text(b.nom, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        if (b.description.isNotBlank()) {
            Text(b.description, style = MaterialTheme.typography.bodySmall)
        }
        Text("Téléphone : ${b.telephone}")
        // Blank parts are dropped before joining, so an empty `adresse` with `ville` "X" shows
        // just "X", not ", X".
        Text("Adresse : ${listOf(b.adresse, b.ville).filter { it.isNotBlank() }.joinToString(", ")}")
        Text("Demande du ${b.dateCreation.formatCourt()}", style = MaterialTheme.typography.bodySmall)
        BoutonsDecision(
            { vm.validerBoutique(b, true) },
            { vm.validerBoutique(b, false) },
            "Valider",
        )
    }
}
