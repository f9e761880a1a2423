package com.galsalix.app.ui.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun BoxScope.ClocheIcon(teinte: Color) {
    Icon(
        imageVector = Icons.Filled.Notifications,
        contentDescription = "Notifications",
        tint = teinte
    )
}
