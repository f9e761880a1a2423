/*
 * Renders one lazy-list row by passing the user at index, which must be within items, to
 * LigneUtilisateur along with the view model.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galsalix.app.data.model.User

class UtilisateursItemContent(
    private val items: List<User>,
    private val vm: AdminViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val u = items[index]
        LigneUtilisateur(u, vm)
    }
}
