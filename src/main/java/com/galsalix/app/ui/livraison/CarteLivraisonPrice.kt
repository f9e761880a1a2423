/*
 * Shows the amount to collect for one order as a bold, padded line in the theme's red.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Commande
import com.galsalix.app.ui.theme.RougeRDC

internal class CarteLivraisonPrice(
    private val c: Commande,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The amount and its currency both come from the order and are formatted together by
        // formatPrix, so the label shows the order's own currency.
        Text(
            "💵 À encaisser : ${formatPrix(c.montantTotal, c.devise)}",
            modifier = Modifier.padding(8.dp),
            color = RougeRDC, fontWeight = FontWeight.Bold
        )
    }
}
