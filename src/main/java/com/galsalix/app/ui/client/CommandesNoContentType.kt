/*
 * Content-type function for lazy list items that returns null for every item.
 */
package com.galsalix.app.ui.client

internal object CommandesNoContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
