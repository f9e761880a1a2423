/*
 * Renders the professional admin screen from AdminProViewModel. Three state flows (seller plan
 * requests, ads and a status message) are collected into Compose state. Each pending item becomes
 * a card whose two buttons call back into the view model with the item and an accept or reject
 * flag. A separate card edits the bank details. The view model is passed to CarteBanque as a
 * parameter, so both composables share one instance and its state, and the screen recomposes
 * whenever a flow emits.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.galsalix.app.data.model.InfosBancaires
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.theme.BleuFonce

/**
 * Administration professionnelle :
 * - les demandes de forfaits vendeurs à activer (après réception du virement),
 * - les publicités vendeurs à valider,
 * - les coordonnées bancaires du marketplace, affichées aux vendeurs pour payer.
 */
@Composable
fun SectionProAdmin() {
    // The Factory builds the view model. viewModel returns the same instance across recompositions
    // for the current ViewModelStoreOwner, so the collected flows are not recreated on each frame.
    val vm: AdminProViewModel = viewModel(factory = AdminProViewModel.Factory)
    val abonnements by vm.abonnements.collectAsState()
    val pubs by vm.pubs.collectAsState()
    val message by vm.message.collectAsState()

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The message is nullable, and nothing is drawn while it is null.
        message?.let {
            Text(it, color = BleuFonce, fontWeight = FontWeight.SemiBold)
        }

        // --- Abonnements vendeurs à activer ---
        Text("Forfaits vendeurs à activer (${abonnements.size})", fontWeight = FontWeight.Bold)
        // The placeholder appears alongside the header, which then shows a count of 0.
        if (abonnements.isEmpty()) {
            Text("Aucune demande.", style = MaterialTheme.typography.bodySmall)
        }
        abonnements.forEach { a ->
            CarteBlanche {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(a.boutiqueNom, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // toInt drops any fractional part, so an amount of 149.99 is shown as "149 $".
                    Text("${a.montant.toInt()} $", color = BleuFonce, fontWeight = FontWeight.ExtraBold)
                }
                Text(
                    "${a.forfait.libelle} · ${a.mois} mois · demandé le " +
                        a.dateDemande.formatCourt(),
                    style = MaterialTheme.typography.bodySmall,
                )
                // The transfer reference is what the admin matches against the bank statement
                // before pressing Activate.
                Text("Réf. virement : ${a.referenceVirement}")
                Text(
                    "Vérifiez la réception sur votre compte bancaire avant d'activer.",
                    style = MaterialTheme.typography.labelSmall,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The same request object is handed back with false to refuse and true to
                    // activate. Removing it from the list is left to the view model, through a new
                    // emission of abonnements.
                    OutlinedButton(onClick = { vm.abonnement(a, false) }, modifier = Modifier.weight(1f)) {
                        Text("Refuser")
                    }
                    Button(onClick = { vm.abonnement(a, true) }, modifier = Modifier.weight(1f)) {
                        Text("Activer")
                    }
                }
            }
        }

        // --- Publicités à valider ---
        Text("Publicités à valider (${pubs.size})", fontWeight = FontWeight.Bold)
        if (pubs.isEmpty()) {
            Text("Aucune demande.", style = MaterialTheme.typography.bodySmall)
        }
        pubs.forEach { p ->
            CarteBlanche {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(p.titre, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("${p.montant.toInt()} $", color = BleuFonce, fontWeight = FontWeight.ExtraBold)
                }
                Text(
                    "${p.boutiqueNom} · ${p.jours} jours · réf. ${p.referenceVirement}",
                    style = MaterialTheme.typography.bodySmall,
                )
                // A blank ad text is skipped so that no empty line is rendered in the card.
                if (p.texte.isNotBlank()) {
                    Text(p.texte, style = MaterialTheme.typography.bodySmall)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // This follows the same accept or reject pattern as plan requests, with vm.pub
                    // receiving the ad and the flag.
                    OutlinedButton(onClick = { vm.pub(p, false) }, modifier = Modifier.weight(1f)) {
                        Text("Refuser")
                    }
                    Button(onClick = { vm.pub(p, true) }, modifier = Modifier.weight(1f)) {
                        Text("Valider")
                    }
                }
            }
        }

        // --- Coordonnées bancaires du marketplace ---
        CarteBanque(vm)
    }
}

/**
 * Edits the bank details in local text state and pushes them to the view model only when the save
 * button is pressed.
 */
@Composable
private fun CarteBanque(vm: AdminProViewModel) {
    val banque by vm.banque.collectAsState()
    // remember is keyed on banque, so unsaved edits survive recomposition while the stored value
    // stays equal. When the flow emits a different InfosBancaires, all four fields reset to the
    // new stored values and any typing is discarded.
    var banqueCh by remember(banque) { mutableStateOf(banque.banque) }
    var titulaire by remember(banque) { mutableStateOf(banque.titulaire) }
    var compte by remember(banque) { mutableStateOf(banque.numeroCompte) }
    var swift by remember(banque) { mutableStateOf(banque.swift) }

    CarteBlanche {
        Text("🏦 Mes coordonnées bancaires", fontWeight = FontWeight.Bold)
        Text(
            "Affichées aux vendeurs pour payer leurs forfaits et publicités.",
            style = MaterialTheme.typography.bodySmall,
        )
        // Each field only updates its local state, and nothing reaches the view model until the
        // button is pressed.
        OutlinedTextField(banqueCh, { banqueCh = it }, label = { Text("Banque") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(titulaire, { titulaire = it }, label = { Text("Titulaire du compte") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(compte, { compte = it }, label = { Text("Numéro de compte") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(swift, { swift = it }, label = { Text("SWIFT / BIC") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Values are trimmed only at save time, so " ABCD " is sent as "ABCD". If the save makes
        // banque emit a new value, the fields reinitialise from it through the remember keys
        // above.
        Button(
            onClick = {
                vm.banque(
                    InfosBancaires(
                        banque = banqueCh.trim(),
                        titulaire = titulaire.trim(),
                        numeroCompte = compte.trim(),
                        swift = swift.trim(),
                    ),
                )
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Enregistrer les coordonnées") }
    }
}
