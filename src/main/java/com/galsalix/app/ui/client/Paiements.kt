/*
 * Renders payment-method choices from the MoyenPaiement enum in two forms: a full selectable row
 * with badge, label, detail and radio button, and a compact row of badges for available methods.
 * MoyenPaiementOption draws its badge through MoyenPaiementPastille, while PastillesPaiement draws
 * its smaller badges inline. No selection state is held here: the caller passes selectionne and
 * receives taps through onClick.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Une ligne de choix de moyen de paiement (pastille + libellé + sélection).
 * Un moyen non disponible est grisé et non sélectionnable.
 */
@Composable
internal fun MoyenPaiementOption(
    moyen: MoyenPaiement,
    selectionne: Boolean,
    onClick: () -> Unit
) {
    // A selected row is marked by a thicker 2 dp primary border instead of the 1 dp outlineVariant
    // one.
    val bordure = if (selectionne)
        BorderStroke(2.dp, MaterialTheme.colorScheme.primary)
    else BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    val fond = if (selectionne) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
    else Color.White
    // Both alpha and selectable read moyen.disponible, so an unavailable method is drawn at half
    // opacity and the whole row ignores taps. An available row calls onClick when tapped anywhere.
    Surface(
        shape = MaterialTheme.shapes.medium,
        border = bordure,
        color = fond,
        modifier = Modifier
            .fillMaxWidth()
            .alpha(if (moyen.disponible) 1f else 0.5f)
            .selectable(selected = selectionne, enabled = moyen.disponible, onClick = onClick)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The badge has a fixed 52 by 36 dp size, so every row's label column starts at the
            // same offset.
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = moyen.couleur,
                modifier = Modifier.size(width = 52.dp, height = 36.dp)
            ) {
                MoyenPaiementPastille(moyen)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all remaining width, which pushes the radio button
            // to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(moyen.libelle, fontWeight = FontWeight.SemiBold)
                Text(
                    moyen.detail,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The radio button shares the row's onClick and its disabled condition, so tapping it
            // behaves like tapping the row.
            RadioButton(
                selected = selectionne,
                onClick = onClick,
                enabled = moyen.disponible
            )
        }
    }
}

/** Sigle blanc du moyen de paiement, centré dans sa pastille de couleur. */
@Composable
internal fun MoyenPaiementPastille(moyen: MoyenPaiement) {
    Box(contentAlignment = Alignment.Center) {
        Text(moyen.sigle, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Rangée de petites pastilles des moyens de paiement disponibles. */
@Composable
fun PastillesPaiement() {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Only methods with disponible set are shown, in enum declaration order. If none are
        // available, the Row is empty.
        MoyenPaiement.entries.filter { it.disponible }.forEach { moyen ->
            Surface(shape = RoundedCornerShape(6.dp), color = moyen.couleur) {
                // The sigle here is 10 sp with its own padding, rather than the 12 sp text in a
                // fixed-size badge used by MoyenPaiementPastille.
                Text(
                    moyen.sigle,
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}
