/*
 * Renders a logout link inside a column. Tapping it only sets the shared confirmation flag to true
 * and leaves the logout itself to whatever code observes that state.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.galsalix.app.ui.theme.RougeRDC

/** Lien « Se déconnecter » : demande une confirmation avant la déconnexion. */
class CompteScreenLogoutContent(private val confirmer: MutableState<Boolean>) {
    /**
     * As a ColumnScope extension, this can only be called inside a column scope.
     */
    @Composable fun ColumnScope.Content() {
        Lien(Icons.AutoMirrored.Filled.ExitToApp, "Se déconnecter", RougeRDC) { confirmer.value = true }
    }
}
