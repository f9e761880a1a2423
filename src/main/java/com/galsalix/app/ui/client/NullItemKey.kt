package com.galsalix.app.ui.client

// Default content type for list items: none.
object NullItemKey : Function1<Any?, Void?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Void? = null
}
