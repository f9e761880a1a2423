/*
 * Handler that passes its order to the view model's recuperer call when invoked.
 */
package com.galsalix.app.ui.livraison

import com.galsalix.app.data.model.Commande

internal class RecupererAction(
    private val vm: LivreurViewModel,
    private val c: Commande,
) : Function0<Unit> {
    override fun invoke() {
        vm.recuperer(c)
    }
}
