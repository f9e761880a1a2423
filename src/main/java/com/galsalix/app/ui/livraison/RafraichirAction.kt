/*
 * Handler that forwards a click to the view model's rafraichir call.
 */
package com.galsalix.app.ui.livraison

internal class RafraichirAction(
    private val vm: LivreurViewModel,
) : Function0<Unit> {
    override fun invoke() {
        vm.rafraichir()
    }
}
