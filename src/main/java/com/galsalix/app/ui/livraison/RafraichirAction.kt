package com.galsalix.app.ui.livraison

/**
 * Refresh callback that forwards each call to rafraichir on the view model.
 */
internal class RafraichirAction(
    private val receiver: LivreurViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.rafraichir()
    }
}
