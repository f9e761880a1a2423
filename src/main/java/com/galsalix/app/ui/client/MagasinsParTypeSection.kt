/*
 * Shows a titled section above a horizontally scrolling row of cards, one per TypeVendeur entry,
 * each a circular store icon over the type's label. Every click goes to one callback, so the
 * caller decides what happens next. The header action and the cards differ only in the argument
 * they pass: null or a type.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.theme.BleuFonce

/**
 * Section « Magasins par type » : rangée horizontale des types de vendeurs.
 * « Tout voir » appelle onMagasins(null), chaque type appelle onMagasins(type).
 */
@Composable
fun MagasinsParTypeSection(
    onMagasins: (TypeVendeur?) -> Unit
) {
    Column {
        TitreSection(
            titre = "Magasins par type",
            action = "Tout voir",
            onAction = { onMagasins(null) }
        )
        // Cards sit 8dp apart, and the row scrolls once the fixed 100dp cards are wider than the
        // screen.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Cards follow the enum's declaration order, so a new entry adds a card by itself. No
            // key is given, so cards are tracked by position. In the modifier chain, clip comes
            // before background to round the white fill, and clickable comes before padding so the
            // whole card reacts.
            items(TypeVendeur.entries.toList()) { type ->
                Column(
                    modifier = Modifier
                        .width(100.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .clickable { onMagasins(type) }
                        .padding(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A 44dp circle filled with the primary colour at 10% alpha centres a 22dp
                    // icon. The icon has no content description because the label names the type.
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.Store,
                            null,
                            tint = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.size(22.dp)
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    // The label is centred and capped at two lines within the 100dp card, and
                    // longer text is cut off.
                    Text(
                        text = type.libelle,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = BleuFonce,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
            }
        }
    }
}
