/*
 * Click handler that writes its captured order into shared state, marking it as the order to
 * cancel.
 */
package com.galsalix.app.ui.client

import androidx.compose.runtime.MutableState
import com.galsalix.app.data.model.Commande

internal class AnnulerCommandeAction(
    private val c: Commande,
    private val aAnnuler: MutableState<Commande>,
) : () -> Unit {
    override fun invoke() {
        aAnnuler.value = c
    }
}
