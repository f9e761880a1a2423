/*
 * Draws a row of two KPI cards that summarise the delivery orders: how many are still to deliver
 * and how many are delivered, each taken from the size of the list passed in.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.Commande
import com.galsalix.app.ui.components.KpiCard
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

internal class LivreurKpiRow(
    private val enCours: List<Commande>,
    private val livrees: List<Commande>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The cards are 10 dp apart and aligned to the top, so cards of different heights line up
        // at their upper edge.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A weight of 1f on both cards splits the row width evenly; in a 300 dp row, each card
            // gets (300 − 10) / 2 = 145 dp.
            KpiCard(
                "À livrer", enCours.size.toString(), Icons.Filled.ShoppingCart, RougeRDC,
                modifier = Modifier.weight(1f),
            )
            // Uses the same weight as the first card, so both stay equal in width, and an empty
            // list shows 0.
            KpiCard(
                "Livrées", livrees.size.toString(), Icons.Filled.CheckCircle, VertSucces,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
