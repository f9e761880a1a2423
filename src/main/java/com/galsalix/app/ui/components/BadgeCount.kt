package com.galsalix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.BadgeCount(etat: EtatNotifs) {
    // Prints the raw count with no cap, so 150 shows as 150.
    Text("${etat.nonLues}")
}
