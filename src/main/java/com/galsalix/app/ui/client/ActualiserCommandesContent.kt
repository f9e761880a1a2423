/*
 * Composable action slot, called with a row scope, that draws a refresh icon button wired to the
 * client view model.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ActualiserCommandesContent(
    private val vm: ClientViewModel,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Each tap asks the view model to reload the client's orders; "Actualiser" is the icon's
        // accessibility description.
        IconButton(
            onClick = { vm.chargerMesCommandes() },
            content = { Icon(Icons.Filled.Refresh, contentDescription = "Actualiser") },
        )
    }
}
