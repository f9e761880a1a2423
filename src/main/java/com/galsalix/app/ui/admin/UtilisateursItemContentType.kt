package com.galsalix.app.ui.admin

import com.galsalix.app.data.model.User

class UtilisateursItemContentType(
    private val contentType: (User) -> Any?,
    private val items: List<User>,
) : (Int) -> Any? {
    /**
     * Looks up the user at position index; index must be within items.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
