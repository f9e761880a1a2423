/*
 * Click handler that writes its captured order into shared state, selecting it as the order to
 * rate.
 */
package com.galsalix.app.ui.client

import androidx.compose.runtime.MutableState
import com.galsalix.app.data.model.Commande

internal class NoterCommandeAction(
    private val c: Commande,
    private val aNoter: MutableState<Commande>,
) : () -> Unit {
    override fun invoke() {
        aNoter.value = c
    }
}
