package com.galsalix.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.MarkAllReadButton(vm: NotificationsViewModel) {
    TextButton(
        content = {
            MarkAllReadContent()
        },
        onClick = { vm.toutLu() }
    )
}
