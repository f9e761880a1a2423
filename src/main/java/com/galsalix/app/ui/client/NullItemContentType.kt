package com.galsalix.app.ui.client

// Default content type for list items: none.
object NullItemContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument and returns null for every item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
