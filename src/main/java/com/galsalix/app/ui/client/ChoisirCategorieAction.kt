/*
 * A reusable click callback that, each time it is invoked, asks the view model to select this
 * category's id.
 */
package com.galsalix.app.ui.client

import com.galsalix.app.data.model.Categorie

internal class ChoisirCategorieAction(
    private val vm: ClientViewModel,
    private val categorie: Categorie
) : () -> Unit {
    override operator fun invoke() {
        vm.choisirCategorie(categorie.id)
    }
}
