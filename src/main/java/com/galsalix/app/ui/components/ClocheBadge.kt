package com.galsalix.app.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.galsalix.app.ui.theme.JauneRDC

@Composable
private fun BoxScope.ClocheBadge(etat: EtatNotifs) {
    // No badge is drawn at zero, and none for a negative count.
    if (etat.nonLues > 0) {
        Badge(
            containerColor = JauneRDC,
            contentColor   = Color.Black
        ) {
            BadgeCount(etat)
        }
    }
}
