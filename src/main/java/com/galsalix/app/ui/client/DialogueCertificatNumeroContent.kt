/*
 * Shows the certificate number of the order given at construction as one extra-bold text with 8 dp
 * of padding, used as the content slot of a dialog.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.Commande

internal class DialogueCertificatNumeroContent(
    private val c: Commande,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            c.numeroCertificat,
            modifier = Modifier.padding(8.dp),
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
