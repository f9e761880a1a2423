/*
 * Key function that maps every item to null, whatever the item is.
 */
package com.galsalix.app.ui.admin

object UtilisateursNullKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
