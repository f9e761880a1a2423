/*
 * Draws a row of filter chips that set a shared role filter: one chip for all users, and one chip
 * per role showing how many users have that role. The class is used as a composable lazy-list
 * item. Clicking a chip writes filtreState, and because invoke reads both filtreState and
 * utilisateursState, the row recomposes when either one changes.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.User

class UtilisateursFiltres(
    private val filtreState: MutableState<Role?>,
    private val utilisateursState: State<List<User>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null filter shows every role
            FilterChip(selected = filtreState.value == null, onClick = { filtreState.value = null }, label = { Text("Tous") })
            // Only these three roles get chips, and each count is recomputed from the full list on
            // every recomposition; for example, two CLIENT users give "CLIENT (2)".
            listOf(Role.CLIENT, Role.VENDEUR, Role.LIVREUR).forEach { role ->
                FilterChip(selected = filtreState.value == role, onClick = { filtreState.value = role }, label = {
                    val n = utilisateursState.value.count { it.role == role }
                    Text("${role.name} ($n)")
                })
            }
        }
    }
}
