/*
 * Shows a delivery driver's orders in two tabs, pending and delivered, fed by the state flows of
 * LivreurViewModel. LivreurHomeScreen collects the order list, the loading flag and a one-shot
 * message, splits the orders by status and draws each one with CarteLivraison. A card's
 * "Récupérer" button calls vm.recuperer directly. Its "Livré" button only stores the order in
 * aConfirmer, which opens a confirmation dialog that then calls vm.livrer with a cash-collected
 * flag. TERMINEES is shared by the list filter and the card to decide which orders take no further
 * action.
 */
package com.galsalix.app.ui.livraison

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.ui.client.MoyenPaiement
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.BarreOnglets
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.EnTeteEspace
import com.galsalix.app.ui.components.Onglet
import com.galsalix.app.ui.components.couleur
import com.galsalix.app.ui.components.libelle
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

/**
 * Finished statuses: these orders are left out of the pending tab and get no action button on
 * their card. The delivered tab keeps only LIVREE, so ANNULEE and REMBOURSEE orders appear in
 * neither tab, though the header still counts nothing for them.
 */
private val TERMINEES = setOf(
    StatutCommande.LIVREE,
    StatutCommande.ANNULEE,
    StatutCommande.REMBOURSEE
)

@Composable
fun LivreurHomeScreen(onLogout: () -> Unit) {
    // Built through the view model's Factory and scoped to the current ViewModelStoreOwner, so the
    // same instance and its flows survive recomposition.
    val vm: LivreurViewModel = viewModel(factory = LivreurViewModel.Factory)
    val commandes by vm.commandes.collectAsState()
    val chargement by vm.chargement.collectAsState()
    val message by vm.message.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    val onglet = remember { mutableIntStateOf(0) }        // 0 = À livrer, 1 = Livrées
    val aConfirmer = remember { mutableStateOf<Commande?>(null) }

    // Keyed on message, so each new non-null message shows one snackbar. showSnackbar suspends
    // until the snackbar is dismissed, and only then is messageVu called. If a new message arrives
    // first, the effect restarts and the pending messageVu call for the old one is cancelled.
    LaunchedEffect(message) {
        message?.let { snackbar.showSnackbar(it); vm.messageVu() }
    }

    // Both lists are recomputed on every recomposition from the same snapshot. For example, an
    // EN_LIVRAISON order goes into enCours, a LIVREE order into livrees, and an ANNULEE order into
    // neither.
    val enCours = commandes.filter { it.statutCommande !in TERMINEES }
    val livrees = commandes.filter { it.statutCommande == StatutCommande.LIVREE }

    val onglets = listOf(
        Onglet("À livrer", Icons.Default.ShoppingCart),
        Onglet("Livrées", Icons.Default.CheckCircle)
    )

    // The bottom bar gets a badge map holding only tab 0 with the pending count. The tab callback
    // writes the chosen index back into onglet.
    Scaffold(
        topBar = { EnTeteEspace("Espace livreur", "Mes livraisons", vm::rafraichir, onLogout) },
        bottomBar = {
            BarreOnglets(onglets, onglet.intValue, mapOf(0 to enCours.size)) { onglet.intValue = it }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // The bar sits above the list rather than replacing it, so the orders stay visible
            // while a refresh is running.
            if (chargement) LinearProgressIndicator(Modifier.fillMaxWidth(), color = RougeRDC)
            LazyColumn(
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The summary always counts both lists, whichever tab is selected.
                item { Text("${enCours.size} à livrer · ${livrees.size} livrées") }
                val liste = if (onglet.intValue == 0) enCours else livrees
                if (liste.isEmpty()) item {
                    Text(if (onglet.intValue == 0) "Aucune livraison en attente." else "Aucune livraison effectuée.")
                }
                // Items are keyed by order id so each card keeps its identity when orders move
                // between lists. LazyColumn throws if two orders share an id.
                items(liste, key = { it.id }) { c ->
                    CarteLivraison(
                        c,
                        onRecuperer = { vm.recuperer(c) },
                        onLivrer = { aConfirmer.value = c }
                    )
                }
            }
        }
    }

    // Confirmation de livraison (+ encaissement contre-remboursement).
    aConfirmer.value?.let { c ->
        val cash = c.modePaiement == MoyenPaiement.LIVRAISON.libelle &&
            c.statutPaiement != StatutPaiement.CONFIRME
        // Not keyed on the order: it stays correct because the dialog block leaves composition
        // whenever aConfirmer goes back to null, so the next dialog starts fresh. The checkbox
        // starts ticked for unpaid cash-on-delivery orders.
        val encaisse = remember { mutableStateOf(cash) }
        // Confirming sends cash && encaisse, so an order that is not cash-on-delivery is never
        // reported as collected. Dismissing or cancelling only clears aConfirmer and calls nothing
        // on the view model.
        AlertDialog(
            onDismissRequest = { aConfirmer.value = null },
            confirmButton = {
                Button(onClick = {
                    vm.livrer(c, cash && encaisse.value)
                    aConfirmer.value = null
                }) { Text("Confirmer") }
            },
            dismissButton = { TextButton(onClick = { aConfirmer.value = null }) { Text("Annuler") } },
            title = { Text("Confirmer la livraison") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Le colis a bien été remis au client ?")
                    // The collection checkbox appears only when payment is due on delivery and not
                    // yet confirmed.
                    if (cash) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = encaisse.value, onCheckedChange = { encaisse.value = it })
                            Text("J'ai encaissé ${formatPrix(c.montantTotal, c.devise)}")
                        }
                    }
                }
            }
        )
    }
}

/**
 * Draws one delivery card: short id and status badge, address, items to hand over, amount to
 * collect or payment status, then a call button and a status-driven action. The card owns no state
 * and sends both actions up through its callbacks.
 */
@Composable
internal fun CarteLivraison(
    c: Commande,
    onRecuperer: () -> Unit,
    onLivrer: () -> Unit
) {
    // The context is needed to launch the dialer. The regex takes the last run made of an optional
    // plus and a digit followed by at least seven digits or spaces, with spaces removed. For
    // example, "Av. 12, +243 81 234 5678" yields "+243812345678", while the house number "12" is
    // too short to match.
    val context = LocalContext.current
    // On récupère un téléphone présent dans l'adresse, si présent.
    val tel = Regex("(\\+?\\d[\\d ]{7,})").findAll(c.adresseLivraison)
        .lastOrNull()?.value?.replace(" ", "")
    // The same cash-on-delivery test as in the confirmation dialog, so the card and the dialog
    // agree on what must be collected.
    val cash = c.modePaiement == MoyenPaiement.LIVRAISON.libelle &&
        c.statutPaiement != StatutPaiement.CONFIRME

    CarteBlanche {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows only the first 8 characters of the id, uppercased; a shorter id is shown
            // whole.
            Text("N° ${c.id.take(8).uppercase()}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            BadgeStatut(c.statutCommande.libelle(), c.statutCommande.couleur())
        }

        Row(verticalAlignment = Alignment.Top) {
            Icon(Icons.Default.LocationOn, null, Modifier.size(20.dp), tint = BleuRDC)
            Spacer(Modifier.width(6.dp))
            // A blank address shows a placeholder instead of an empty line.
            Text(c.adresseLivraison.ifBlank { "Adresse non précisée" })
        }

        // Articles à remettre.
        c.lignes.forEach { ligne ->
            Text(
                "• ${ligne.quantite} × ${ligne.nom}" +
                    if (ligne.variante.isNotBlank()) " (${ligne.variante})" else "",
                style = MaterialTheme.typography.bodySmall
            )
        }

        // Encaissement contre-remboursement.
        if (cash) {
            // A lightly tinted box highlights the amount still to collect.
            Surface(shape = MaterialTheme.shapes.small, color = RougeRDC.copy(alpha = 0.1f)) {
                Text(
                    "À encaisser : ${formatPrix(c.montantTotal, c.devise)}",
                    Modifier.padding(8.dp)
                )
            }
        } else {
            // Otherwise the card shows the payment status label instead of an amount.
            Text("Paiement : ${c.statutPaiement.libelle()}",
                color = BleuFonce, style = MaterialTheme.typography.bodySmall)
        }

        // Actions.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The button appears only when a number was found. ACTION_DIAL opens the dialer
            // prefilled and places no call itself.
            if (tel != null) {
                OutlinedButton(
                    onClick = {
                        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
                    },
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Appeler")
                }
            }
            // EN_LIVRAISON opens the delivery confirmation; finished statuses show no button; any
            // other status offers to take the job.
            when (c.statutCommande) {
                StatutCommande.EN_LIVRAISON -> Button(
                    onClick = onLivrer,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = VertSucces)
                ) { Text("Livré") }
                in TERMINEES -> {}
                // Autres statuts : le livreur récupère la course.
                else -> Button(onClick = onRecuperer, modifier = Modifier.weight(1f)) { Text("Récupérer") }
            }
        }

        // A reminder shown only while the order is out for delivery.
        if (c.statutCommande == StatutCommande.EN_LIVRAISON) {
            Text(
                "Vous êtes en route : appuyez sur « Livré » une fois le colis remis.",
                style = MaterialTheme.typography.labelSmall,
                color = Color(0xFF616161)
            )
        }
    }
}
