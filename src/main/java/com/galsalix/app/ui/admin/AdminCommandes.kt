/*
 * Builds the admin screens for orders and payments. CommandesAdmin collects the order and user
 * flows from AdminViewModel and keeps a status filter and a search text in remembered state. It
 * renders one CarteCommandeAdmin for each order that passes both filters. Each card reports a
 * chosen status or courier through callbacks, which call the view model with that card's order.
 * PaiementsAdmin lists withdrawal requests before payments from two more flows, giving each row to
 * RetraitLigne or PaiementLigne.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.couleur
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.components.libelle
import com.galsalix.app.ui.theme.BleuFonce

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommandesAdmin(vm: AdminViewModel) {
    val commandes = vm.commandes.collectAsState()
    // This list is rebuilt on every recomposition from the users flow, so a courier whose account
    // leaves ACTIF drops out of every card's menu.
    val livreurs = vm.utilisateurs.collectAsState().value.filter { it.role == Role.LIVREUR && it.statut == StatutCompte.ACTIF }
    var statutFiltre by remember { mutableStateOf<StatutCommande?>(null) }
    var recherche by remember { mutableStateOf("") }
    // An order is kept only if both tests pass, and a blank search passes every order. The search
    // is trimmed and case-insensitive against the id or the delivery address, so "  ab12 " matches
    // an id containing "AB12".
    val liste = commandes.value.filter { c ->
        (statutFiltre == null || c.statutCommande == statutFiltre) &&
            (recherche.isBlank() || c.id.contains(recherche.trim(), true) || c.adresseLivraison.contains(recherche.trim(), true))
    }
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            OutlinedTextField(
                value = recherche,
                onValueChange = { recherche = it },
                label = { Text("Rechercher (n° ou adresse)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                item {
                    FilterChip(
                        selected = statutFiltre == null,
                        onClick = { statutFiltre = null },
                        label = { Text("Toutes (${commandes.value.size})") }
                    )
                }
                // One chip per status value, each counting matches in the full list rather than in
                // the searched list.
                items(StatutCommande.values().toList()) { s ->
                    FilterChip(
                        selected = statutFiltre == s,
                        onClick = { statutFiltre = s },
                        label = { Text("${s.libelle()} (${commandes.value.count { it.statutCommande == s }})") }
                    )
                }
            }
        }
        // This shows when the filters exclude every order, while the search field and chips stay
        // visible above it.
        if (liste.isEmpty()) {
            item {
                Text("Aucune commande", style = MaterialTheme.typography.bodySmall)
            }
        }
        // Keying by id ties each card's remembered menu flags to its order when the list is
        // filtered or reordered. LazyColumn rejects duplicate keys, so ids must be unique.
        items(liste, key = { it.id }) { commande ->
            CarteCommandeAdmin(commande, livreurs, { vm.assignerLivreur(commande, it) }) { vm.changerStatutCommande(commande, it) }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CarteCommandeAdmin(
    commande: Commande,
    livreurs: List<User>,
    onLivreur: (User) -> Unit,
    onStatut: (StatutCommande) -> Unit
) {
    // Two separate flags let the status menu and the courier menu open and close independently,
    // and both reset if the card leaves composition.
    var menu by remember { mutableStateOf(false) }
    var menuLivreur by remember { mutableStateOf(false) }
    CarteBlanche {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Only the first eight characters are shown; a shorter id is shown whole.
                Text("N° ${commande.id.take(8).uppercase()}", fontWeight = FontWeight.Bold)
                Text(commande.dateCommande.formatCourt(), style = MaterialTheme.typography.bodySmall)
            }
            Box {
                AssistChip(onClick = { menu = true }, label = {
                    BadgeStatut(commande.statutCommande.libelle(), commande.statutCommande.couleur())
                }, trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) })
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Every status value is offered, including the current one. Each item closes
                    // the menu before passing the chosen status to onStatut.
                    StatutCommande.values().forEach {
                        DropdownMenuItem(text = { Text("Passer en « ${it.libelle()} »") }, onClick = { menu = false; onStatut(it) })
                    }
                }
            }
        }
        // Quantities are summed across lines, so lines of 2 and 3 give "5 article(s)". A variant
        // is added in parentheses only when it is not blank.
        Text("${commande.lignes.sumOf { it.quantite }} article(s) : " + commande.lignes.joinToString { it.nom + if (it.variante.isNotBlank()) " (${it.variante})" else "" }, maxLines = 2, style = MaterialTheme.typography.bodySmall)
        Text(commande.adresseLivraison, style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(commande.modePaiement, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            BadgeStatut(commande.statutPaiement.libelle(), commande.statutPaiement.couleur())
        }
        Row(verticalAlignment = Alignment.Top) {
            Text("Total", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Text(formatPrix(commande.montantTotal, commande.devise), color = BleuFonce, fontWeight = FontWeight.ExtraBold)
        }
        // Assignation du livreur tant que la commande n'est ni livrée, ni annulée, ni remboursée.
        if (commande.statutCommande !in setOf(StatutCommande.LIVREE, StatutCommande.ANNULEE, StatutCommande.REMBOURSEE)) {
            Box {
                OutlinedButton(onClick = { menuLivreur = true }, modifier = Modifier.fillMaxWidth()) {
                    // A blank courier name is treated as not yet assigned.
                    Text(if (commande.livreurNom.isBlank()) "Assigner un livreur" else "Livreur : ${commande.livreurNom}")
                }
                DropdownMenu(expanded = menuLivreur, onDismissRequest = { menuLivreur = false }) {
                    // If no courier is active, the menu opens with no items.
                    livreurs.forEach { livreur ->
                        DropdownMenuItem(text = { Text(livreur.nom) }, onClick = { menuLivreur = false; onLivreur(livreur) })
                    }
                }
            }
        } else if (commande.livreurNom.isNotBlank()) {
            // For delivered, cancelled or refunded orders, this line shows only when a courier
            // name was recorded.
            Text("🚚 Livré par ${commande.livreurNom}", style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
fun PaiementsAdmin(vm: AdminViewModel) {
    val paiements = vm.paiements.collectAsState()
    val retraits = vm.retraits.collectAsState()
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { PaiementsEntete() }
        // This title is always shown, even when there are no withdrawal requests.
        item { PaiementsTitreRetraits() }
        // The count header, the rows and the footer for withdrawals appear only when at least one
        // request exists.
        if (retraits.value.isNotEmpty()) {
            item { Text("Demandes de retrait (${retraits.value.size})", fontWeight = FontWeight.Bold) }
            // The "r" prefix keeps withdrawal keys distinct from payment keys in the same
            // LazyColumn when their ids coincide.
            items(retraits.value, key = { "r${it.id}" }) { r ->
                RetraitLigne(r, vm)
            }
            item { RetraitsPied() }
        }
        // The empty message covers payments only; withdrawals above are shown or hidden on their
        // own.
        if (paiements.value.isEmpty()) item { PaiementsVide() }
        items(paiements.value, key = { it.id }) { p ->
            PaiementLigne(p, vm)
        }
    }
}
