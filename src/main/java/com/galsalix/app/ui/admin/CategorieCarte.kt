package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.galsalix.app.data.model.Categorie

/** Ligne d'une catégorie : son nom et un interrupteur qui l'active ou la masque. */
@Composable
fun CategorieCarte(cat: Categorie, vm: AdminViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("${cat.icone} ${cat.nom}".trim(), Modifier.weight(1f))
        Switch(checked = cat.actif, onCheckedChange = { vm.activerCategorie(cat, it) })
    }
}
