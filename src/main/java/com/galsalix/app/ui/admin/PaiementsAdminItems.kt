/*
 * Composable pieces of the admin payments list: header texts, a card for each seller withdrawal
 * and for each client Mobile Money payment, and an empty-state line. Each card's buttons call
 * AdminViewModel with true to accept and false to refuse.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.theme.BleuFonce

// Pieces of PaiementsAdmin: withdrawals to pay, then Mobile Money payments to confirm.

@Composable
fun PaiementsEntete() {
    Text("Paiements et retraits", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    Text("Vérifiez chaque réception sur le compte Mobile Money avant de confirmer.", style = MaterialTheme.typography.bodySmall)
}

@Composable
fun PaiementsTitreRetraits() {
    Text("Retraits vendeurs : envoyez le montant au numéro indiqué, puis marquez-le payé.", style = MaterialTheme.typography.bodySmall)
}

@Composable
fun RetraitLigne(r: Retrait, vm: AdminViewModel) = CarteBlanche {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A blank shop name falls back to the word Vendeur.
        Text(r.boutiqueNom.ifBlank { "Vendeur" }, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // formatPrix uses the French locale with two decimals, so 1250.0 and USD give 1 250,00
        // USD.
        Text(formatPrix(r.montant, r.devise), color = BleuFonce, fontWeight = FontWeight.ExtraBold)
    }
    Text("${r.operateur} · ${r.numero}")
    Text("Demandé le ${r.dateDemande.formatCourt()}", style = MaterialTheme.typography.bodySmall)
    // BoutonsDecision takes the accept action first, so true marks the withdrawal paid and false
    // refuses it.
    BoutonsDecision({ vm.traiterRetrait(r, true) }, { vm.traiterRetrait(r, false) }, "Marquer payé")
}

@Composable
fun RetraitsPied() {
    HorizontalDivider()
    Text("Paiements clients à confirmer", fontWeight = FontWeight.Bold)
}

@Composable
fun PaiementsVide() {
    Text("Aucun paiement en attente.", style = MaterialTheme.typography.bodySmall)
}

@Composable
fun PaiementLigne(p: Paiement, vm: AdminViewModel) = CarteBlanche {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Only the first eight characters of the order id are shown, in upper case: abcd1234xyz
        // gives ABCD1234. A shorter id shows in full.
        Text("Commande N° ${p.commandeId.take(8).uppercase()}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text(formatPrix(p.montant, p.monnaie), color = BleuFonce, fontWeight = FontWeight.ExtraBold)
    }
    Text("${p.fournisseur} · ${p.numeroPayeur}")
    // A null operator reference shows as a dash.
    Text("Réf. ${p.referenceOperateur ?: "—"} · ${p.dateCreation.formatCourt()}", style = MaterialTheme.typography.bodySmall)
    // The order matches the withdrawals: true confirms the payment and false refuses it.
    BoutonsDecision({ vm.traiterPaiement(p, true) }, { vm.traiterPaiement(p, false) }, "Confirmer")
}
