/*
 * Builds the admin screen that lists shops and products awaiting approval, from three
 * AdminViewModel flows collected as Compose state. Each section has a title with its count, an
 * empty message when nothing is pending, and one keyed item per entry. BoutonsDecision gives these
 * cards and the payment cards the same pair of refuse and accept buttons.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Produit
import com.galsalix.app.ui.theme.BleuFonce

/** Boutiques et produits en attente : l'admin les valide ou les refuse. */
@Composable
fun ValidationsAdmin(vm: AdminViewModel) {
    val boutiques by vm.boutiquesEnAttente.collectAsState()
    val produits by vm.produitsEnAttente.collectAsState()
    // Categories are kept as a State object rather than a delegated value, and only
    // ProduitCardContent reads its value.
    val categories = vm.categories.collectAsState()
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Boutiques à valider (${boutiques.size})", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        if (boutiques.isEmpty()) item { Text("Aucune boutique en attente.", style = MaterialTheme.typography.bodySmall) }
        // Keys get a b prefix here and a p prefix for products, so a shop and a product with the
        // same id still have distinct keys, which LazyColumn requires.
        items(boutiques.size, key = BoutiqueItemKey({ "b${it.id}" }, boutiques)) { BoutiqueItem(boutiques, vm, it) }
        item { Text("Produits à valider (${produits.size})", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        if (produits.isEmpty()) item { Text("Aucun produit en attente.", style = MaterialTheme.typography.bodySmall) }
        items(produits.size, key = ProduitItemKey({ "p${it.id}" }, produits)) { ProduitItem(produits, vm, categories, it) }
    }
}

/** Refuser à gauche, accepter (libellé [label]) à droite. */
@Composable
fun BoutonsDecision(onOk: () -> Unit, onKo: () -> Unit, label: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Both buttons take equal width. Refuse is the outlined one on the left, and callers pass
        // the accept action first.
        OutlinedButton(onClick = onKo, modifier = Modifier.weight(1f)) { Text("Refuser") }
        Button(onClick = onOk, modifier = Modifier.weight(1f)) { Text(label) }
    }
}

/** Contenu de la carte d'un produit à valider : infos utiles à la décision et boutons. */
@Composable
fun ProduitCardContent(produit: Produit, vm: AdminViewModel, categories: State<List<Categorie>>) {
    // The name is looked up by id in the current category list. An unknown id, or a list that has
    // not loaded yet, gives Sans catégorie.
    val categorie = categories.value.firstOrNull { it.id == produit.categorieId }?.nom ?: "Sans catégorie"
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(produit.nom, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text(formatPrix(produit.prix, produit.devise), color = BleuFonce, fontWeight = FontWeight.ExtraBold)
    }
    Text("$categorie · stock ${produit.quantiteDisponible}", style = MaterialTheme.typography.bodySmall)
    // A blank description is left out, and a long one is cut to three lines.
    if (produit.description.isNotBlank()) Text(produit.description, maxLines = 3, style = MaterialTheme.typography.bodySmall)
    // true publishes the product and false refuses it.
    BoutonsDecision({ vm.validerProduit(produit, true) }, { vm.validerProduit(produit, false) }, "Publier")
}
