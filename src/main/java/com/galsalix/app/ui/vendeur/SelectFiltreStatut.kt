/*
 * Reusable click callback: each invocation sets filtre to the statut fixed at construction.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.runtime.MutableState
import com.galsalix.app.data.model.StatutProduit

internal class SelectFiltreStatut(
    private val statut: StatutProduit,
    private val filtre: MutableState<StatutProduit>,
) : () -> Unit {
    override fun invoke() { filtre.value = statut }
}
