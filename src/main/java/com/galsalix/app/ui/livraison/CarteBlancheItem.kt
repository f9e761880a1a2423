/*
 * Wraps the empty-state content in a CarteBlanche card so it can be emitted as one lazy-list item.
 */
package com.galsalix.app.ui.livraison

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.galsalix.app.ui.components.CarteBlanche

internal class CarteBlancheItem(
    private val onglet: MutableIntState,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        CarteBlanche {
            // Builds a content instance on each composition and invokes it with the card's
            // receiver as its column scope.
            CarteBlancheContent(onglet)(this)
        }
    }
}
