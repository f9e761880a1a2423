package com.galsalix.app.ui.admin

// Default content type of a list item: none.
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, whatever its value or type.
     */
    override fun invoke(item: Any?): Any? = null
}
