package com.galsalix.app.ui.components

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun BackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = {
            IconBack()
        }
    )
}
