/*
 * Shows the client's orders from `vm.mesCommandes` and lets the client cancel a pending order,
 * review the products of a delivered order and check a purchase certificate. The three remembered
 * `Commande?` states are passed to `CommandeItemContent`, which builds each row. The dialogs at
 * the end of `MesCommandesScreen` appear whenever one of those states is non-null, and clear it
 * when they close. `DialogueAvis` moves through the order's lines and skips the products that
 * `vm.produitsNotes` returns. `DialogueCertificat` shows the stored certificate number and passes
 * a typed number to `verifierNumeroCertificat` from a coroutine.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.UiState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.EmptyState
import com.galsalix.app.ui.components.ErrorBanner
import com.galsalix.app.ui.components.couleur
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.components.libelle
import com.galsalix.app.ui.theme.BleuFonce
import kotlinx.coroutines.launch

/** Mes commandes : liste, annulation, avis sur les produits livrés et certificat d'achat. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MesCommandesScreen(vm: ClientViewModel, allerOnglet: (OngletClient) -> Unit) {
    // The `when` below reads this state. Success shows the list, or the empty state when the list
    // is empty. Error shows a banner. Any other state shows a centred spinner.
    val etat by vm.mesCommandes.collectAsState()
    // The cart is read only to give the bottom bar its badge, which is the sum of quantities. For
    // example, cart lines of 2 and 3 items give 5.
    val panier by vm.panier.collectAsState()
    // The order each dialog is about; null while that dialog is closed.
    val aAnnuler = remember { mutableStateOf<Commande?>(null) }
    val aNoter = remember { mutableStateOf<Commande?>(null) }
    val certificat = remember { mutableStateOf<Commande?>(null) }
    val snackbar = rememberMessageSnackbar(vm)

    // Keyed on `Unit`, so the orders load once when the screen enters composition, and
    // recompositions do not reload them. The top bar's `ActualiserCommandesContent` action is the
    // way to reload them by hand.
    LaunchedEffect(Unit) { vm.chargerMesCommandes() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mes commandes", fontWeight = FontWeight.Bold) },
                actions = { ActualiserCommandesContent(vm).invoke(this) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        },
        bottomBar = { ClientBottomBar(OngletClient.COMMANDES, panier.sumOf { it.quantite }, allerOnglet) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            // Copying the delegated `etat` into a local `val` lets the `is` branches smart-cast it
            // to `Success` or `Error`.
            when (val e = etat) {
                is UiState.Success ->
                    if (e.data.isEmpty()) {
                        EmptyState(
                            "Aucune commande",
                            "Vos commandes apparaîtront ici.",
                            "Commencer mes achats",
                            onClick = { allerOnglet(OngletClient.ACCUEIL) },
                        )
                    } else {
                        // Built once for the whole list rather than once per row. Each row then
                        // picks its order by index from `e.data`.
                        val contenu = CommandeItemContent(e.data, aAnnuler, aNoter, certificat)
                        LazyColumn(
                            contentPadding = PaddingValues(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Keying rows by order id keeps each row's state with its order when
                            // the list is reordered. The ids must be unique within the list,
                            // because `LazyColumn` rejects duplicate keys.
                            items(
                                e.data.size,
                                key = { e.data[it].id },
                                contentType = CommandesNoContentType,
                            ) { index -> contenu(this, index) }
                        }
                    }
                is UiState.Error -> Column(Modifier.padding(12.dp)) { ErrorBanner(e.message) }
                else -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }
    }

    // The confirm button clears the state before calling `annulerCommande`, so the dialog closes
    // at once whatever the outcome. The number shown is the first eight characters of the id in
    // upper case: "a1b2c3d4e5" becomes "A1B2C3D4".
    aAnnuler.value?.let { c ->
        AlertDialog(
            onDismissRequest = { aAnnuler.value = null },
            confirmButton = {
                TextButton(onClick = { aAnnuler.value = null; vm.annulerCommande(c.id) }) {
                    Text("Confirmer l'annulation")
                }
            },
            dismissButton = { TextButton(onClick = { aAnnuler.value = null }) { Text("Retour") } },
            title = { Text("Annuler la commande ?") },
            text = { Text("La commande N° ${c.id.take(8).uppercase()} sera annulée.") },
        )
    }
    // Each dialog gets a close callback that sets its own state back to null, which removes it
    // from composition.
    aNoter.value?.let { c -> DialogueAvis(vm, c) { aNoter.value = null } }
    certificat.value?.let { c -> DialogueCertificat(vm, c) { certificat.value = null } }
}

/** Carte d'une commande : numéro, date, statuts, articles, montant et actions possibles. */
@Composable
internal fun CommandeItem(
    c: Commande,
    onAnnuler: () -> Unit,
    onNoter: () -> Unit,
    onCertificat: () -> Unit,
) {
    // The card shows two badges: the order status next to the number, and the payment status next
    // to the amount.
    CarteBlanche {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("Commande N° " + c.id.take(8).uppercase(), fontWeight = FontWeight.Bold)
                Text(
                    c.dateCommande.formatCourt(),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            BadgeStatut(c.statutCommande.libelle(), c.statutCommande.couleur())
        }
        // Each line reads quantity × name. The variant is added in brackets only when it is not
        // blank, so "2 × Savon (Lavande)" or just "2 × Savon".
        c.lignes.forEach { l ->
            Text(
                "${l.quantite} × ${l.nom}" + if (l.variante.isBlank()) "" else " (${l.variante})",
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                formatPrix(c.montantTotal, c.devise),
                Modifier.weight(1f),
                color = BleuFonce,
                fontWeight = FontWeight.ExtraBold,
            )
            BadgeStatut(c.statutPaiement.libelle(), c.statutPaiement.couleur())
        }
        // Each button is decided on its own, so the row can be empty. It can also show both
        // "Donner un avis" and "Certificat", for a delivered order that has a certificate number.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only a new order can still be cancelled, and only a delivered one can be reviewed.
            if (c.statutCommande == StatutCommande.EN_ATTENTE) {
                OutlinedButton(onClick = onAnnuler) { Text("Annuler") }
            }
            if (c.statutCommande == StatutCommande.LIVREE) {
                Button(onClick = onNoter) { Text("Donner un avis") }
            }
            // The certificate button depends only on a non-blank number, whatever the order
            // status.
            if (c.numeroCertificat.isNotBlank()) {
                TextButton(onClick = onCertificat) { Text("Certificat") }
            }
        }
    }
}

/**
 * Avis sur les produits d'une commande livrée, un produit à la fois : les produits déjà notés
 * (produitsNotes) sont sautés, et le dialogue le dit quand il n'en reste plus.
 */
@Composable
private fun DialogueAvis(vm: ClientViewModel, c: Commande, onFermer: () -> Unit) {
    // null until the already-rated products are known.
    val dejaNotes = remember(c.id) { mutableStateOf<Set<String>?>(null) }
    // The three states are keyed on `c.id`, so opening the dialog for another order starts over
    // with an unknown rated set, no stars and empty text.
    val note = remember(c.id) { mutableIntStateOf(0) }
    val commentaire = remember(c.id) { mutableStateOf("") }
    // Until `produitsNotes` returns, `dejaNotes` stays null. In that time `ligne` is null, so the
    // dialog shows only "Fermer" and the generic title.
    LaunchedEffect(c.id) { dejaNotes.value = vm.produitsNotes(c.id) }
    // Picks the first line whose product is not yet rated. For example, with lines for products A,
    // B and C and only A rated, the result is B. It is null once every product is rated. Two lines
    // with the same `produitId` are both skipped after one review.
    val ligne = dejaNotes.value?.let { d -> c.lignes.firstOrNull { it.produitId !in d } }

    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            if (ligne != null) {
                // The current star value and text are passed unchanged, including 0 when no star
                // was picked.
                Button(onClick = {
                    vm.donnerAvis(c, ligne, note.intValue, commentaire.value) {
                        // Adding the product to the set makes `ligne` recompute to the next
                        // unrated line. The form is then cleared for it. `orEmpty` covers a set
                        // that is still null.
                        dejaNotes.value = dejaNotes.value.orEmpty() + ligne.produitId
                        note.intValue = 0
                        commentaire.value = ""
                    }
                }) { Text("Envoyer") }
            } else {
                // With no line left to rate, the confirm slot turns into a plain close button.
                TextButton(onClick = onFermer) { Text("Fermer") }
            }
        },
        dismissButton = { DialogueAvisPlusTardContent(ligne, onFermer).invoke() },
        title = { Text(ligne?.let { "Noter « ${it.nom} »" } ?: "Donner un avis") },
        text = { DialogueAvisFormulaireContent(ligne, dejaNotes, commentaire, note).invoke() },
    )
}

/** Le numéro de certificat de la commande, et la vérification d'un numéro. */
@Composable
internal fun DialogueCertificat(vm: ClientViewModel, c: Commande, onFermer: () -> Unit) {
    // Starts filled with the order's own certificate number, so "Vérifier" works without typing
    // anything.
    val numero = remember(c.id) { mutableStateOf(c.numeroCertificat) }
    val resultat = remember(c.id) { mutableStateOf("") }
    // The scope follows this dialog's composition, so a verification still running is cancelled
    // when the dialog closes.
    val portee = rememberCoroutineScope()
    // "Vérifier" passes both the typed number and the `resultat` state to
    // `verifierNumeroCertificat`. The text under the field shows `resultat` once it is non-empty.
    AlertDialog(
        onDismissRequest = onFermer,
        confirmButton = {
            Button(onClick = { portee.launch { verifierNumeroCertificat(vm, numero, resultat) } }) {
                Text("Vérifier")
            }
        },
        dismissButton = { TextButton(onClick = onFermer) { Text("Fermer") } },
        title = { Text("Certificat d'achat") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                DialogueCertificatNumeroContent(c).invoke()
                OutlinedTextField(
                    numero.value,
                    { numero.value = it },
                    label = { Text("Numéro à vérifier") },
                    singleLine = true,
                )
                // An empty result means nothing has been checked yet, so no line is drawn.
                if (resultat.value.isNotEmpty()) Text(resultat.value)
            }
        },
    )
}
