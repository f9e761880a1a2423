package com.galsalix.app.ui.admin

import com.galsalix.app.data.model.User

class UtilisateursItemKey(
    private val key: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    /**
     * Looks up the user at position p1; p1 must index items.
     */
    override fun invoke(p1: Int): Any? {
        return key(items[p1])
    }
}
