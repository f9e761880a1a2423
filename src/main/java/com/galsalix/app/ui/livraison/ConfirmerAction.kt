/*
 * Click handler that marks one order as awaiting confirmation.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.runtime.MutableState
import com.galsalix.app.data.model.Commande

internal class ConfirmerAction(
    private val c: Commande,
    private val aConfirmer: MutableState<Commande?>,
) : Function0<Unit> {
    override fun invoke() {
        // Overwrites any order already stored, and readers of this state recompose.
        aConfirmer.value = c
    }
}
