/*
 * Works out a seller's withdrawable balance for each currency and shows it on a wallet card with a
 * dialog for requesting a withdrawal. `soldes` adds up credited sales per currency and subtracts
 * the withdrawals that are not refused. `CartePortefeuille` collects withdrawals and the
 * commission rate from the view model and recomputes the balances on every recomposition. The
 * dialog checks an amount against those balances before calling `vm.demanderRetrait`. The dialog's
 * fields are remembered inside the `if (ouvrir)` block, so they are forgotten on close and start
 * again from their defaults on every opening.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.ui.client.MoyenPaiement
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.JauneRDC
import com.galsalix.app.ui.theme.RougeRDC

/** Solde disponible au retrait, calculé par devise à partir des ventes réellement payées. */
fun soldes(commandes: List<Commande>, retraits: List<Retrait>): Map<String, Double> {
    // An order counts only when it is both LIVREE and CONFIRME, so a delivered order whose payment
    // is not confirmed adds nothing.
    val creditees = commandes.filter {
        it.statutCommande == StatutCommande.LIVREE && it.statutPaiement == StatutPaiement.CONFIRME
    }
    // Each order credits `montantVendeur` when it is positive, otherwise total minus commission.
    // For example, montantVendeur 0, total 100 and commission 10 credit 90.
    val ventes = creditees.groupBy { it.devise }
        .mapValues { (_, liste) ->
            liste.sumOf { cmd ->
                if (cmd.montantVendeur > 0) cmd.montantVendeur else cmd.montantTotal - cmd.commission
            }
        }
    // Seuls les retraits non refusés réservent du solde.
    val demandes = retraits.filter { it.statut != "REFUSE" }
        .groupBy { it.devise }
        .mapValues { (_, liste) -> liste.sumOf { it.montant } }
    // The keys are the union of both maps, so a currency that has only withdrawals comes out
    // negative. For example, sales USD 90 with requests USD 30 and CDF 5000 give USD 60 and CDF
    // -5000. Empty inputs give an empty map.
    return (ventes.keys + demandes.keys).associateWith { devise ->
        (ventes[devise] ?: 0.0) - (demandes[devise] ?: 0.0)
    }
}

@Composable
fun CartePortefeuille(vm: VendeurViewModel, boutique: Boutique, commandes: List<Commande>) {
    // `collectAsState` recomposes the card whenever the view model emits new withdrawals or a new
    // rate, and that recomputes `solde` below.
    val retraits by vm.retraits.collectAsState()
    val taux by vm.tauxCommission.collectAsState()
    val solde = soldes(commandes, retraits)
    // Sums the commission of every LIVREE order whatever its payment status or currency, with no
    // conversion between currencies.
    val commissions = commandes.filter { it.statutCommande == StatutCommande.LIVREE }.sumOf { it.commission }
    var ouvrir by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Brush.linearGradient(listOf(BleuFonce, BleuRDC)))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("💰 Mon portefeuille", color = JauneRDC, fontWeight = FontWeight.Bold)
        // An empty balance map still shows a zero amount in USD.
        if (solde.isEmpty()) {
            Text(
                formatPrix(0.0, "USD"),
                color = Color.White, fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium
            )
        }
        // Shows one line per currency in the map, negative balances included.
        solde.forEach { (devise, montant) ->
            Text(
                formatPrix(montant, devise),
                color = Color.White, fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium
            )
        }
        // `taux` is taken as a fraction, so 0.1 is shown as "10.0 %".
        Text(
            "Disponible au retrait (ventes livrées et payées, commission de ${"%.1f".format(taux * 100)} % déduite)",
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.bodySmall
        )
        if (commissions > 0) {
            Text(
                "Commissions AllCongoMarkets déjà retenues : ${"%.2f".format(commissions)}",
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.labelSmall
            )
        }
        // The button is enabled only if at least one currency has a strictly positive balance.
        Button(
            onClick = { ouvrir = true },
            enabled = solde.values.any { it > 0 },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = JauneRDC, contentColor = BleuFonce)
        ) { Text("💸 Demander un retrait") }

        // Shows the first three withdrawals in the order the view model supplies them.
        retraits.take(3).forEach { retrait ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${formatPrix(retrait.montant, retrait.devise)} · ${retrait.dateDemande.formatCourt()}",
                    color = Color.White,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f)
                )
                // Any status other than PAYE or REFUSE is shown as in progress.
                val (libelle, couleur) = when (retrait.statut) {
                    "PAYE" -> "Payé" to Color(0xFF7CE0A6)
                    "REFUSE" -> "Refusé" to Color(0xFFFF9AA2)
                    else -> "En cours" to JauneRDC
                }
                BadgeStatut(libelle, couleur)
            }
        }
    }

    if (ouvrir) {
        // Only currencies with a positive balance can be chosen. This list is recomputed on each
        // recomposition while the dialog is open.
        val devisesDisponibles = solde.filter { it.value > 0 }.keys.toList()
        // Without keys, `remember` fixes the first available currency when the dialog opens and
        // falls back to USD if no currency is positive.
        var devise by remember { mutableStateOf(devisesDisponibles.firstOrNull() ?: "USD") }
        var montant by remember { mutableStateOf("") }
        // The default operator is the shop's configured one if it is not blank, otherwise the
        // MPESA code.
        var moyen by remember {
            mutableStateOf(
                boutique.operateurPaiement.takeIf { it.isNotBlank() } ?: MoyenPaiement.MPESA.code
            )
        }
        // The receiving number defaults to the shop's payment number, or to its phone number if
        // that is blank.
        var numero by remember {
            mutableStateOf(boutique.numeroPaiement.takeIf { it.isNotBlank() } ?: boutique.telephone)
        }
        var erreur by remember { mutableStateOf<String?>(null) }

        AlertDialog(
            onDismissRequest = { ouvrir = false },
            confirmButton = {
                Button(
                    onClick = {
                        val m = montant.replace(',', '.').toDoubleOrNull()
                        when {
                            // A comma is accepted as the decimal separator, so "12,5" becomes
                            // 12.5. The checks run in order and only the first failing one sets
                            // `erreur`.
                            m == null || m <= 0 -> erreur = "Montant invalide."
                            // The amount is compared with the balance of the currently selected
                            // currency. With a balance of 60, 60.01 is rejected and 60 is
                            // accepted.
                            m > (solde[devise] ?: 0.0) -> erreur = "Montant supérieur au solde disponible."
                            numero.isBlank() -> erreur = "Numéro de téléphone requis."
                            else -> {
                                // Closing the dialog right after the request drops all remembered
                                // dialog state, including any earlier error.
                                vm.demanderRetrait(
                                    boutique = boutique, montant = m, devise = devise,
                                    numero = numero.trim(),
                                    operateur = moyen
                                )
                                ouvrir = false
                            }
                        }
                    }
                ) { Text("💸 Envoyer ma demande de retrait") }
            },
            dismissButton = { TextButton(onClick = { ouvrir = false }) { Text("Annuler") } },
            title = { Text("Demande de retrait") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Any currency code other than USD gets the Congolese franc label.
                        devisesDisponibles.forEach { d ->
                            FilterChip(
                                selected = devise == d,
                                onClick = { devise = d },
                                label = { Text(if (d == "USD") "Dollars (USD)" else "Francs Congolais") }
                            )
                        }
                    }
                    // The maximum follows the selected chip and reads the same `solde` map that
                    // the confirm check uses.
                    Text("Maximum : ${formatPrix(solde[devise] ?: 0.0, devise)}", style = MaterialTheme.typography.bodySmall)
                    OutlinedTextField(
                        value = montant,
                        onValueChange = { montant = it },
                        label = { Text("Montant à retirer") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Only payment methods flagged as mobile money are offered as withdrawal
                        // operators.
                        MoyenPaiement.entries.filter { it.mobileMoney }.forEach { p ->
                            FilterChip(selected = moyen == p.code, onClick = { moyen = p.code },
                                label = { Text(p.libelle, style = MaterialTheme.typography.labelSmall) })
                        }
                    }
                    OutlinedTextField(
                        value = numero, onValueChange = { numero = it },
                        label = { Text("Numéro de réception") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true
                    )
                    // An error stays visible while the user edits the fields and is replaced only
                    // by the next confirm attempt.
                    erreur?.let { Text(it, color = RougeRDC) }
                }
            }
        )
    }
}
