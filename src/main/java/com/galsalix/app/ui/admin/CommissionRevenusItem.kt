/*
 * Shows platform revenue from delivered orders as one formatted amount per currency in the gains
 * map, then the number of delivered orders. It only displays totals the caller has already
 * computed; nothing is summed here.
 */
package com.galsalix.app.ui.admin

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Commande
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.theme.VertSucces

@Composable
private fun CommissionRevenusItem(gains: Map<String, Double>, livrees: List<Commande>) = CarteBlanche {
        Text("Revenus de la plateforme (commandes livrées)", fontWeight = FontWeight.Bold)
        // With no currency totals, a single zero in USD still shows an amount instead of an empty
        // card.
        if (gains.isEmpty()) Text(formatPrix(0.0, "USD"))
        for ((devise, total) in gains) Text(
            formatPrix(total, devise),
            color = VertSucces,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text("${livrees.size} commande(s) livrée(s)", style = MaterialTheme.typography.bodySmall)
    }
