/*
 * Runs the seller area: a shop form, a full-screen product form, a full-screen chat, and six tabs.
 * Three view models feed it: `VendeurViewModel` for the shop, products, orders, loading and
 * messages, `VendeurProViewModel` for the Pro section, and `MessagerieViewModel` for
 * conversations. `VendeurHomeScreen` first returns early into the product form or the chat when
 * one is open. After that, the shop state decides between an error banner, nothing while loading,
 * a creation form when there is no shop, the edit form, or the selected tab. Snackbar messages
 * from two view models are each shown and then acknowledged.
 */
package com.galsalix.app.ui.vendeur

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galsalix.app.core.UiState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.data.model.VERSION_CGU
import com.galsalix.app.ui.auth.ChoixInscription
import com.galsalix.app.ui.chat.EcranChat
import com.galsalix.app.ui.chat.ListeConversations
import com.galsalix.app.ui.chat.MessagerieViewModel
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.BarreOnglets
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.EnTeteEspace
import com.galsalix.app.ui.components.ErrorBanner
import com.galsalix.app.ui.components.KpiCard
import com.galsalix.app.ui.components.LoadingDialog
import com.galsalix.app.ui.components.Onglet
import com.galsalix.app.ui.components.couleur
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.components.libelle
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces
import java.util.Date

/** Tab indices: 0 home, 1 products, 2 orders, 3 wallet, 4 Pro, 5 messages. */
private val ONGLETS_VENDEUR = listOf(
    Onglet("Accueil", Icons.Filled.Home),
    Onglet("Produits", Icons.Filled.ShoppingCart),
    Onglet("Commandes", Icons.AutoMirrored.Filled.List),
    Onglet("Portefeuille", Icons.Filled.AccountBalanceWallet),
    Onglet("Pro", Icons.Filled.Star),
    Onglet("Messages", Icons.Filled.Email),
)

/** Espace Vendeur : boutique, produits, commandes, portefeuille, forfait Pro et messages. */
@Composable
fun VendeurHomeScreen(onLogout: () -> Unit) {
    // Each view model comes from its factory and is kept by the current `ViewModelStoreOwner`, so
    // recomposition reuses the same instance.
    val vm: VendeurViewModel = viewModel(factory = VendeurViewModel.Factory)
    val proVm: VendeurProViewModel = viewModel(factory = VendeurProViewModel.Factory)
    val msgVm: MessagerieViewModel = viewModel(factory = MessagerieViewModel.Factory)
    val etat by vm.boutique.collectAsState()
    val produits by vm.produits.collectAsState()
    val commandes by vm.commandes.collectAsState()
    val conversations by msgVm.conversations.collectAsState()
    val chargement by vm.chargement.collectAsState()
    val message by vm.message.collectAsState()
    val messagePro by proVm.message.collectAsState()
    // The tab, the edit flag and the open conversation are saveable, so they survive activity
    // recreation. `produitEdite` uses plain `remember`, so an open product form is lost when the
    // activity is recreated.
    var onglet by rememberSaveable { mutableIntStateOf(0) }
    var editerBoutique by rememberSaveable { mutableStateOf(false) }
    var produitEdite by remember { mutableStateOf<Produit?>(null) }
    var conversationId by rememberSaveable { mutableStateOf<String?>(null) }
    val snackbar = remember { SnackbarHostState() }

    // Same pattern as AdminScreen: shown, then marked seen so an identical text can come back.
    LaunchedEffect(message) { message?.let { snackbar.showSnackbar(it); vm.messageVu() } }
    // `showSnackbar` suspends until the snackbar leaves, so `messageVu` runs only afterwards. A
    // new message restarts the effect.
    LaunchedEffect(messagePro) { messagePro?.let { snackbar.showSnackbar(it); proVm.messageVu() } }

    // Null while loading, on error, or when a loaded state holds no shop. The `when` below tells
    // these cases apart through `etat`.
    val boutique = (etat as? UiState.Success)?.data
    // The product form and the chat take the whole screen, with their own top bar.
    val edite = produitEdite
    // The product form needs the shop, so a product set while `boutique` is null stays pending and
    // the tabs show instead.
    if (boutique != null && edite != null) {
        // Registered only while the form is shown, so back closes the form instead of leaving the
        // screen.
        BackHandler { produitEdite = null }
        FormulaireProduit(vm, edite, boutique) { produitEdite = null }
        // Returning here skips the `Scaffold`, so the form has no tabs and no seller top bar.
        return
    }
    val ouverte = conversationId
    // Checked after the product form, so if both are set the product form is shown first.
    if (ouverte != null) {
        BackHandler { conversationId = null }
        EcranChat(msgVm, ouverte) { conversationId = null }
        return
    }

    // Maps tab index to badge count. For example, three pending orders and conversations with 1
    // and 4 seller-unread messages give tab 2 a badge of 3 and tab 5 a badge of 5.
    val badges = mapOf(
        2 to commandes.count { it.statutCommande == StatutCommande.EN_ATTENTE },
        5 to conversations.sumOf { it.nonLusVendeur },
    )
    // The tab bar and the add button appear only when a shop exists and is not being edited.
    val onglets = boutique != null && !editerBoutique

    // The title falls back to "Espace vendeur" when there is no shop or its name is blank, because
    // `ifBlank` turns a blank name into null for the `?:`.
    Scaffold(
        topBar = {
            EnTeteEspace(
                titre = boutique?.nom?.ifBlank { null } ?: "Espace vendeur",
                sousTitre = boutique?.statutValidation?.libelle() ?: "AllCongoMarkets — vendre en ligne",
                onRafraichir = { vm.rafraichir(); proVm.rafraichir() },
                onLogout = onLogout,
            )
        },
        bottomBar = { if (onglets) BarreOnglets(ONGLETS_VENDEUR, onglet, badges) { onglet = it } },
        floatingActionButton = {
            if (onglets && onglet == 1) {
                // Shown only on the products tab. It opens the form on a default `Produit()`,
                // which the form treats as a new article.
                ExtendedFloatingActionButton({ produitEdite = Produit() }) {
                    Icon(Icons.Filled.Add, null)
                    Text("Nouvel article")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The progress bar sits above whichever content the `when` picks.
            if (chargement) LinearProgressIndicator(Modifier.fillMaxWidth(), color = RougeRDC)
            val e = etat
            // The branch order matters. Error comes first, then any non-success state draws
            // nothing. A loaded state with no shop gets the creation form, using the type chosen
            // at sign-up or `BOUTIQUE` by default. Then comes the edit form, then the tabs.
            when {
                e is UiState.Error -> Column(Modifier.padding(12.dp)) { ErrorBanner(e.message) }
                e !is UiState.Success -> Unit
                // A null `onFermer` puts the form in creation mode, with no cancel button and
                // nothing to close after a save.
                boutique == null -> FormulaireBoutique(
                    vm, Boutique(typeVendeur = ChoixInscription.typeVendeur ?: TypeVendeur.BOUTIQUE), null
                )
                editerBoutique -> FormulaireBoutique(vm, boutique) { editerBoutique = false }
                else -> when (onglet) {
                    // Indices follow `ONGLETS_VENDEUR`. Any value other than 0 to 4 falls through
                    // to the conversation list.
                    0 -> TableauDeBordVendeur(
                        boutique, produits, commandes,
                        onEditerBoutique = { editerBoutique = true },
                        onNouveauProduit = { produitEdite = Produit() },
                        onOnglet = { onglet = it },
                    )
                    1 -> ProduitsVendeur(vm, produits) { produitEdite = it }
                    2 -> CommandesVendeur(vm, commandes)
                    // The wallet card is wrapped in its own scrolling column so it can grow past
                    // the screen height.
                    3 -> Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) {
                        CartePortefeuille(vm, boutique, commandes)
                    }
                    // The Pro section's callback makes the main view model reload with
                    // `vm.rafraichir()`.
                    4 -> SectionProVendeur(proVm, boutique) { vm.rafraichir() }
                    else -> ListeConversations(msgVm, onOuvrir = { conversationId = it.id })
                }
            }
        }
    }
}

/** Shop form: logo and fields (FormulaireBoutiqueColumnContent), terms, save. onFermer null = creation. */
@Composable
private fun FormulaireBoutique(vm: VendeurViewModel, initiale: Boutique, onFermer: (() -> Unit)?) {
    // `sauvegarde` drives the form. Loading disables the save button and shows the blocking
    // dialog, Error shows a banner, and Success resets it and closes an edit.
    val sauvegarde by vm.sauvegarde.collectAsState()
    // The field states are filled once from `initiale`. Since `remember` has no key, later changes
    // to `initiale` do not reach the fields while the form is shown.
    val nom = remember { mutableStateOf(initiale.nom) }
    val description = remember { mutableStateOf(initiale.description) }
    val telephone = remember { mutableStateOf(initiale.telephone) }
    val ville = remember { mutableStateOf(initiale.ville) }
    val adresse = remember { mutableStateOf(initiale.adresse) }
    val horaires = remember { mutableStateOf(initiale.horaires) }
    val nouveauLogo = remember { mutableStateOf<Uri?>(null) }
    // A null URI, when the picker is cancelled, keeps the previously chosen logo.
    val choixLogo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) nouveauLogo.value = uri
    }
    // An edited shop has already accepted the terms; a new one must tick the box.
    var cgu by remember { mutableStateOf(initiale.cguVersion == VERSION_CGU) }
    // Opens the terms dialog. Its "J'accepte" button also ticks the box.
    var lireCgu by remember { mutableStateOf(false) }

    // Resetting before closing returns `sauvegarde` to a non-success state. In creation mode only
    // the reset happens, since `onFermer` is null.
    LaunchedEffect(sauvegarde) {
        if (sauvegarde is UiState.Success) { vm.resetSauvegarde(); onFermer?.invoke() }
    }
    // Keyed on `Unit`, so `ResetSauvegardeEffect(vm)` is set up once when the form appears, and
    // its disposal runs when the form leaves composition.
    DisposableEffect(Unit) { ResetSauvegardeEffect(vm) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A blank id means the shop is new. The title and the save label are both chosen on it.
        Text(
            if (initiale.id.isBlank()) "Créer ma boutique" else "Modifier ma boutique",
            style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
        )
        CarteBlanche {
            // The field states and the logo launcher are shared with this content, so whatever is
            // typed there is read back by the save button below.
            FormulaireBoutiqueColumnContent(
                nom, description, telephone, ville, adresse, horaires, nouveauLogo, choixLogo, initiale
            )(this)
        }
        CarteBlanche {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(cgu, { cgu = it })
                Text("J'accepte les conditions générales des vendeurs (version $VERSION_CGU)", Modifier.weight(1f))
            }
            TextButton({ lireCgu = true }) { Text("Lire les conditions") }
        }
        (sauvegarde as? UiState.Error)?.let { ErrorBanner(it.message) }
        // The save button trims every text field and stamps the current terms version. It keeps
        // the first acceptance date, setting it to now only when there is none. A null
        // `nouveauLogo` means no new logo. The button stays disabled until the box is ticked and
        // while a save is loading, which prevents a second submit.
        Button(
            onClick = {
                vm.enregistrerBoutique(
                    initiale.copy(
                        nom = nom.value.trim(), description = description.value.trim(),
                        telephone = telephone.value.trim(), ville = ville.value.trim(),
                        adresse = adresse.value.trim(), horaires = horaires.value.trim(),
                        cguVersion = VERSION_CGU,
                        cguAccepteesLe = initiale.cguAccepteesLe ?: Date(),
                    ),
                    nouveauLogo.value,
                )
            },
            enabled = cgu && sauvegarde !is UiState.Loading,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (initiale.id.isBlank()) "Créer la boutique" else "Enregistrer la boutique") }
        // Only an edit can be cancelled. Creation has no way back to the tabs.
        if (onFermer != null) OutlinedButton(onFermer, Modifier.fillMaxWidth()) { Text("Annuler") }
    }
    // Blocks input for as long as the save is loading.
    if (sauvegarde is UiState.Loading) LoadingDialog()
    if (lireCgu) {
        AlertDialog(
            onDismissRequest = { lireCgu = false },
            confirmButton = { TextButton({ cgu = true; lireCgu = false }) { Text("J'accepte") } },
            dismissButton = { TextButton({ lireCgu = false }) { Text("Fermer") } },
            title = { Text("Conditions des vendeurs") },
            text = { Column(Modifier.verticalScroll(rememberScrollState())) { Text(CGU_VENDEUR) } },
        )
    }
}

/**
 * Shows the seller dashboard: KPI cards that jump to their tabs, then a checklist of setup steps,
 * all worked out from the shop, products and orders it is given.
 */
@Composable
private fun TableauDeBordVendeur(
    b: Boutique,
    produits: List<Produit>,
    commandes: List<Commande>,
    onEditerBoutique: () -> Unit,
    onNouveauProduit: () -> Unit,
    onOnglet: (Int) -> Unit,
) {
    // Five steps, each marked done from current data. "Boutique créée" is always done, because
    // this dashboard is shown only once a shop exists. Steps with a null action label show no
    // button, so their empty handlers never run. The plan step counts as done for any plan other
    // than `GRATUIT`.
    val etapes = listOf(
        Etape("Boutique créée", "Logo, description, téléphone et ville.", true, "Modifier la boutique", onEditerBoutique),
        Etape("Validation de la boutique", b.statutValidation.libelle(), b.statutValidation == StatutValidation.APPROUVEE, null) {},
        Etape("Premier article", "Photos, prix, stock et variantes.", produits.isNotEmpty(), "Ajouter", onNouveauProduit),
        Etape("Première commande", "Suivez-la dans l'onglet Commandes.", commandes.isNotEmpty(), null) {},
        Etape("Forfait", "Forfait actuel : ${b.forfait.libelle}", b.forfait != Forfait.GRATUIT, "Voir les forfaits") { onOnglet(4) },
    )
    // Delivered sales per currency, never converted (as in the admin dashboard).
    val ventes = commandes.filter { it.statutCommande == StatutCommande.LIVREE }
        .groupBy { it.devise }.mapValues { (_, l) -> l.sumOf { it.montantTotal } }
    // Delivered totals are kept per currency. For example, delivered orders of 10 and 5 USD and
    // 2000 EUR give formatPrix(15.0, "USD") and formatPrix(2000.0, "EUR") joined by " · ". With no
    // delivered order, the text is a zero amount in USD.
    val ventesTexte = if (ventes.isEmpty()) formatPrix(0.0, "USD")
        else ventes.entries.joinToString(" · ") { (devise, montant) -> formatPrix(montant, devise) }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // Only `DISPONIBLE` products count as online. Each card opens its tab when tapped.
                KpiCard("Produits en ligne", produits.count { it.statut == StatutProduit.DISPONIBLE }.toString(),
                    Icons.Filled.ShoppingCart, BleuRDC, Modifier.weight(1f)) { onOnglet(1) }
                KpiCard("Nouvelles commandes", commandes.count { it.statutCommande == StatutCommande.EN_ATTENTE }.toString(),
                    Icons.AutoMirrored.Filled.List, RougeRDC, Modifier.weight(1f)) { onOnglet(2) }
            }
        }
        item {
            KpiCard("Ventes livrées", ventesTexte, Icons.Filled.AccountBalanceWallet, VertSucces, Modifier.fillMaxWidth()) { onOnglet(3) }
        }
        item { Text("Pour bien démarrer", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold) }
        // A finished step gets a green check, and an open one a grey empty circle.
        items(etapes) { etape ->
            CarteBlanche {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (etape.faite) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked, null,
                        Modifier.size(22.dp), tint = if (etape.faite) VertSucces else Color.Gray,
                    )
                    Column(Modifier.weight(1f).padding(start = 10.dp)) {
                        Text(etape.titre, fontWeight = FontWeight.SemiBold)
                        Text(etape.detail, style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The button appears only when the step has an action label.
                    etape.action?.let { TextButton(etape.onAction) { Text(it) } }
                }
            }
        }
    }
}

@Composable
private fun CommandesVendeur(vm: VendeurViewModel, commandes: List<Commande>) {
    // The filter is saveable. A filter whose `statuts` is null matches every order.
    var filtre by rememberSaveable { mutableStateOf(FiltreCommandes.TOUTES) }
    // Each chip's count is taken over the full list, not the filtered one. For example, a filter
    // covering two statuses counts the orders in either of them.
    val visibles = commandes.filter { c -> filtre.statuts?.contains(c.statutCommande) ?: true }
    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(FiltreCommandes.entries) { f ->
                    val n = commandes.count { c -> f.statuts?.contains(c.statutCommande) ?: true }
                    FilterChip(filtre == f, { filtre = f }, label = { Text("${f.libelle} ($n)") })
                }
            }
        }
        // Shown when the filter leaves no order. The chips stay above it.
        if (visibles.isEmpty()) item { Text("Aucune commande.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Keyed by order id, so the ids must be unique within the list.
        items(visibles, key = { it.id }) { c -> CommandeVendeur(vm, c) }
    }
}

@Composable
private fun CommandeVendeur(vm: VendeurViewModel, c: Commande) {
    // StatutCommande lists the fulfilment steps in order, up to LIVREE.
    val suivant = if (c.statutCommande < StatutCommande.LIVREE) StatutCommande.entries[c.statutCommande.ordinal + 1] else null
    // The advance button appears only for an order whose status sorts before `LIVREE`. An order at
    // `LIVREE` or any later status gets no advance button.
    CarteBlanche {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Commande ${c.id.take(8).uppercase()}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            BadgeStatut(c.statutCommande.libelle(), c.statutCommande.couleur())
        }
        Text("${c.dateCommande.formatCourt()} · ${c.adresseLivraison}", style = MaterialTheme.typography.bodySmall)
        c.lignes.forEach { l ->
            Text("${l.quantite} × ${l.nom}" + if (l.variante.isNotBlank()) " (${l.variante})" else "")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(formatPrix(c.montantTotal, c.devise), color = BleuFonce, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
            BadgeStatut(c.statutPaiement.libelle(), c.statutPaiement.couleur())
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (suivant != null) {
                // The label names the status the order will move to.
                Button({ vm.changerStatutCommande(c, suivant) }, Modifier.weight(1f)) { Text("Passer à « ${suivant.libelle()} »") }
            }
            // Refusing sets the order to `ANNULEE`, and it is offered only while the order is
            // `EN_ATTENTE`.
            if (c.statutCommande == StatutCommande.EN_ATTENTE) {
                OutlinedButton({ vm.changerStatutCommande(c, StatutCommande.ANNULEE) }) { Text("Refuser") }
            }
        }
        // "Marquer payée" stays visible until the payment is `CONFIRME`. It is hidden for
        // cancelled orders.
        if (c.statutPaiement != StatutPaiement.CONFIRME && c.statutCommande != StatutCommande.ANNULEE) {
            OutlinedButton({ vm.marquerPayee(c) }, Modifier.fillMaxWidth()) { Text("Marquer payée") }
        }
    }
}
