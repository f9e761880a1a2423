/*
 * Renders the administration screen in Compose as three tabs: users, categories and commission.
 * Each section reads its data from AdminViewModel state flows through collectAsState and sends
 * every change back through view-model methods, keeping only input text and filter choices as
 * local state. The users tab filters the list in memory by role and search text and offers role
 * changes and suspension per row, except for platform administrator emails. The categories tab
 * adds entries and switches each one on or off, and the commission tab edits the rate and sums commissions of
 * delivered orders per currency.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState

import com.galsalix.app.core.Constants
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.versionInstallee
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC

/** Gestion des utilisateurs, des categories et de la commission. */
@Composable
fun GestionAdmin(vm: AdminViewModel) {
    // Selected tab index, from 0 to 2. It lives only in this composition, so each section rebuilds
    // its own remembered state when it is shown again.
    var section by remember { mutableIntStateOf(0) }
    Column {
        TabRow(selectedTabIndex = section) {
            Tab(selected = section == 0, onClick = { section = 0 }, text = { Text("Utilisateurs") })
            Tab(selected = section == 1, onClick = { section = 1 }, text = { Text("Categories") })
            Tab(selected = section == 2, onClick = { section = 2 }, text = { Text("Commission") })
        }
        // Any index other than 0 or 1 falls to Commission, so an unexpected value still shows a
        // section.
        when (section) {
            0 -> Utilisateurs(vm)
            1 -> Categories(vm)
            else -> Commission(vm)
        }
    }
}

// ---------------- Utilisateurs ----------------

private fun Role.libelle() = when (this) {
    // The when is used as an expression over an enum, so it must cover every Role; adding a role
    // forces a label here.
    Role.CLIENT -> "Client"; Role.VENDEUR -> "Vendeur"; Role.LIVREUR -> "Livreur"; Role.ADMIN -> "Admin"
}

@Composable
private fun Utilisateurs(model: AdminViewModel) {
    // Full unfiltered user list; the search and the chip counts both start from it.
    val tous by model.utilisateurs.collectAsState()
    var recherche by remember { mutableStateOf("") }
    var filtreRole by remember { mutableStateOf<Role?>(null) }

    // Recomputed on every recomposition. The query is trimmed and matched case-insensitively
    // against first name, last name, email, phone and city joined with spaces, so "jean dup"
    // matches first name "Jean" with last name "Dupont". A blank query keeps every user, and a
    // null role keeps every role.
    val liste = run {
        val q = recherche.trim()
        tous.filter { u ->
            (filtreRole == null || u.role == filtreRole) &&
                (q.isEmpty() || listOf(u.prenom, u.nom, u.email, u.telephone, u.ville)
                    .joinToString(" ").contains(q, ignoreCase = true))
        }
    }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            OutlinedTextField(
                value = recherche,
                onValueChange = { recherche = it },
                label = { Text("Rechercher un utilisateur") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Counts come from the full list, not the filtered one, so typing a search never
                // changes the numbers on the chips.
                FilterChip(selected = filtreRole == null, onClick = { filtreRole = null }, label = { Text("Tous (${tous.size})") })
                // One chip per role, in enum declaration order; tapping a chip replaces the
                // current filter.
                Role.entries.forEach { r ->
                    FilterChip(
                        selected = filtreRole == r,
                        onClick = { filtreRole = r },
                        label = { Text("${r.libelle()} (${tous.count { it.role == r }})") }
                    )
                }
            }
        }
        // Keys are user ids, so ids must be unique in the list, because LazyColumn rejects
        // duplicate keys.
        items(liste, key = { it.id }) { u -> LigneUtilisateur(u, model) }
    }
}

@Composable
fun LigneUtilisateur(u: User, vm: AdminViewModel) {
    var menu by remember { mutableStateOf(false) }
    // The email is trimmed and lowercased before lookup, so it matches only entries stored in that
    // form in ADMIN_EMAILS.
    val estAdminPlateforme = Constants.ADMIN_EMAILS.contains(u.email.trim().lowercase())
    CarteBlanche {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(42.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                // Initials come from the first character of each name, and a missing one adds
                // nothing: "jean" and "dupont" give "JD", and an empty first name gives "D".
                Text("${u.prenom.firstOrNull() ?: ""}${u.nom.firstOrNull() ?: ""}".uppercase(), color = BleuRDC, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // If both names are blank, the trimmed text is empty and the email is shown
                // instead.
                Text("${u.prenom} ${u.nom}".trim().ifBlank { u.email }, fontWeight = FontWeight.SemiBold)
                Text(u.email, style = MaterialTheme.typography.bodySmall)
                // Only non-blank values are joined, so phone "0812" with an empty city shows
                // "0812" with no separator.
                Text(listOf(u.telephone, u.ville).filter { it.isNotBlank() }.joinToString(" \u00b7 "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Platform administrators are badged "Admin" whatever role is stored on their
                // account.
                BadgeStatut(if (estAdminPlateforme) "Admin" else u.role.libelle(), BleuRDC)
                if (u.statut == StatutCompte.SUSPENDU) { Spacer(Modifier.height(4.dp)); BadgeStatut("Suspendu", RougeRDC) }
            }
            // Les comptes administrateurs de la plateforme ne sont pas modifiables
            if (!estAdminPlateforme) {
                // The Box anchors the dropdown to the overflow icon.
                Box {
                    IconButton(onClick = { menu = true }) { Icon(Icons.Default.MoreVert, null) }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        // Every role except the current one is offered. Each choice closes the
                        // menu before calling changerRole.
                        Role.entries.filter { it != u.role }.forEach { r ->
                            DropdownMenuItem(
                                text = { Text("Passer ${r.libelle()}") },
                                onClick = { menu = false; vm.changerRole(u, r) }
                            )
                        }
                        // The label follows the current status, and the same suspendre call
                        // handles both directions.
                        DropdownMenuItem(
                            text = { Text(if (u.statut == StatutCompte.SUSPENDU) "Reactiver" else "Suspendre") },
                            onClick = { menu = false; vm.suspendre(u, u.statut != StatutCompte.SUSPENDU) }
                        )
                    }
                }
            }
        }
    }
}

// ---------------- Categories ----------------

@Composable
private fun Categories(model: AdminViewModel) {
    val cats by model.categories.collectAsState()
    var nvNom by remember { mutableStateOf("") }
    var nvIcone by remember { mutableStateOf("") }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            CarteBlanche {
                Text("Nouvelle categorie", fontWeight = FontWeight.SemiBold)
                OutlinedTextField(value = nvNom, onValueChange = { nvNom = it }, label = { Text("Nom") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(value = nvIcone, onValueChange = { nvIcone = it }, label = { Text("Icone") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // Both fields are trimmed before being sent, and the icon may be empty. The fields
                // are cleared right after the call, whatever it does with the values.
                Button(
                    onClick = { model.ajouterCategorie(nvNom.trim(), nvIcone.trim()); nvNom = ""; nvIcone = "" },
                    enabled = nvNom.isNotBlank()
                ) { Text("Ajouter") }
            }
        }
        items(cats, key = { it.id }) { c -> CategorieItemContent(c, model) }
    }
}

// ---------------- Commission ----------------

@Composable
private fun Commission(model: AdminViewModel) {
    val taux by model.tauxCommission.collectAsState()
    val commandes by model.commandes.collectAsState()
    // The rate is stored as a fraction and shown as a percentage: 0.05 becomes "5.0". The text is
    // re-seeded whenever taux changes. Commas are replaced because String.format uses the default
    // locale, which may print "5,0".
    var tauxTexte by remember(taux) { mutableStateOf(String.format("%.1f", taux * 100).replace(",", ".")) }

    // Total des commissions des commandes livrees, par devise
    val livrees = commandes.filter { it.statutCommande == StatutCommande.LIVREE }
    // Only delivered orders count. Amounts are grouped by currency and never mixed: two orders in
    // one currency with commissions 100 and 250 give a total of 350 for that currency.
    val encaissement = livrees.groupBy { it.devise }.mapValues { (_, cs) -> cs.sumOf { it.commission } }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            CarteBlanche {
                Text("Taux de commission", fontWeight = FontWeight.SemiBold)
                // Formatted with the default locale, so the decimal mark may differ from the
                // editable field above.
                Text("Actuel : ${String.format("%.1f", taux * 100)} %", style = MaterialTheme.typography.bodySmall)
                OutlinedTextField(value = tauxTexte, onValueChange = { tauxTexte = it }, label = { Text("Taux (%)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                // A comma is accepted as the decimal mark. Text that does not parse is ignored
                // with no feedback. Otherwise the percentage goes to changerTaux, which divides it
                // back into a fraction, so "2.5" saves 0.025.
                Button(onClick = { tauxTexte.replace(",", ".").toDoubleOrNull()?.let { model.changerTaux(it) } }) { Text("Enregistrer") }
            }
        }
        item {
            CarteBlanche {
                Text("Commissions encaissees", fontWeight = FontWeight.SemiBold)
                Text("${livrees.size} commande(s) livree(s)", style = MaterialTheme.typography.bodySmall)
                // One line per currency present among delivered orders. When none are delivered,
                // only the count line shows.
                encaissement.forEach { (devise, total) -> Text("$devise : ${String.format("%.2f", total)}") }
            }
        }
        item { MiseAJourApplicationContent(versionInstallee(LocalContext.current), model, remember { mutableStateOf("") }) }
        item {
            // Asks the view model to reload its data; the flows above then recompose the screen.
            OutlinedButton(onClick = { model.rafraichir() }, modifier = Modifier.fillMaxWidth()) { Text("Actualiser") }
        }
    }
}
