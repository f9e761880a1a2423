/*
 * Wraps CategorieCarte for one category inside CarteBlanche, passing the admin view model straight
 * through.
 */
package com.galsalix.app.ui.admin

import androidx.compose.runtime.Composable
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.ui.components.CarteBlanche

@Composable
fun CategorieItemContent(categorie: Categorie, vm: AdminViewModel) = CarteBlanche { CategorieCarte(categorie, vm) }
