package com.galsalix.app.ui.client

internal object MesCommandesScreenItemsDefault1 : (Any) -> Nothing? {
    /**
     * Ignores its argument and always returns null, for any item.
     */
    override fun invoke(p1: Any): Nothing? {
        return null
    }
}
