package com.galsalix.app.ui.admin

import com.galsalix.app.data.model.Boutique

// Maps a list index to the key of the shop at that position.
class BoutiqueItemKey(val key: (Boutique) -> Any, val items: List<Boutique>) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
