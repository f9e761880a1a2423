/*
 * Renders one delivery card per lazy-list index by fetching the order at that index, building its
 * two click handlers and passing both to CarteLivraison.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galsalix.app.data.model.Commande

internal class LivreurItemsContent(
    private val items: List<Commande>,
    private val vm: LivreurViewModel,
    private val aConfirmer: MutableState<Commande?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        val recuperer =
            remember<Function0<Unit>>(vm, c) { RecupererAction(vm, c) }
        val confirmer =
            remember<Function0<Unit>>(c) { ConfirmerAction(c, aConfirmer) }
        CarteLivraison(
            c,
            recuperer,
            confirmer,
        )
    }
}
