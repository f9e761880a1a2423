/*
 * Shows the client's shopping cart screen and turns it into an order. The screen reads the cart,
 * the order state and the profile from the view model, and keeps the delivery and payment inputs
 * in saveable local state. Those inputs reach the view model only when the bottom bar's order
 * button calls commander. The order state decides the body: a confirmation after success, a
 * placeholder for an empty cart, or otherwise the cart lines followed by the delivery, payment and
 * summary blocks. An error banner is added after a failure, and a loading dialog covers the screen
 * while the order is pending. Quantity and removal actions go straight back to the view model, and
 * totals are grouped per currency by totauxParDevise, with no conversion between currencies.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.UiState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Produit
import com.galsalix.app.ui.components.EmptyState
import com.galsalix.app.ui.components.ErrorBanner
import com.galsalix.app.ui.components.LoadingDialog
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

/**
 * The opt-in is needed because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PanierScreen(vm: ClientViewModel, onOnglet: (OngletClient) -> Unit) {
    // Each collected flow triggers a recomposition of this screen when it emits, so the title,
    // list and bars stay in step with the view model.
    val panier by vm.panier.collectAsState()
    // etat is the order submission state and drives both the body branch and the bottom bar.
    val etat by vm.commande.collectAsState()
    val profil by vm.profil.collectAsState()
    // nb counts units, not lines: two lines with quantities 2 and 3 give nb = 5, which feeds the
    // title, the client bottom bar and nothing else.
    val nb = panier.sumOf { it.quantite }

    // The form fields live here rather than in the view model, so rememberSaveable keeps typed
    // text across configuration changes, and the values are handed to commander only on click.
    var adresse by rememberSaveable { mutableStateOf("") }
    var telephone by rememberSaveable { mutableStateOf("") }
    // Par défaut : paiement à la livraison.
    var moyen by rememberSaveable { mutableStateOf(MoyenPaiement.LIVRAISON) }
    // The payment number is kept even when a non mobile money method is chosen, and it is still
    // passed to commander in that case.
    var numeroPaiement by rememberSaveable { mutableStateOf("") }

    // Pré-remplir depuis le profil dès qu'il est connu. Ne pas écraser
    // ce que l'utilisateur a déjà saisi.
    LaunchedEffect(profil) {
        // The effect reruns whenever profil changes, and a null profile leaves every field
        // untouched.
        profil?.let { p ->
            if (adresse.isBlank()) {
                // Blank parts are dropped before joining: adresse "12 avenue" with ville "" gives
                // "12 avenue", and both blank gives "", which keeps the field blank so a later
                // profile can still fill it.
                adresse = listOf(p.adresse, p.ville).filter { it.isNotBlank() }.joinToString(", ")
            }
            if (telephone.isBlank()) telephone = p.telephone
            // The mobile money number is prefilled with the same profile phone as the delivery
            // phone.
            if (numeroPaiement.isBlank()) numeroPaiement = p.telephone
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PanierTitre(nb) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        },
        bottomBar = {
            PanierBottomBar(
                etat,
                vm,
                adresse,
                telephone,
                moyen,
                numeroPaiement,
                nb,
                onOnglet,
                panier,
            )
        },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
            // Success is tested before the empty cart, so the confirmation still shows even when
            // the cart is empty at that moment.
            when {
                etat is UiState.Success ->
                    Confirmation(
                        (etat as UiState.Success<ResultatCommande>).data,
                        onRetour = {
                            vm.resetCommande()
                            onOnglet(OngletClient.COMMANDES)
                        },
                    )
                // With an empty cart the empty state replaces the form entirely, so no delivery or
                // payment fields and no error banner are shown.
                panier.isEmpty() ->
                    EmptyState(
                        "Votre panier est vide",
                        "Découvrez les produits des vendeurs de toute la RDC.",
                        "Commencer mes achats",
                        onClick = { onOnglet(OngletClient.ACCUEIL) },
                    )
                else ->
                    LazyColumn(
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying by cle keeps each row's composition tied to its line when other
                        // lines are removed or reordered.
                        items(panier, key = { it.cle }) { ligne ->
                            LignePanierEntree(ligne, vm)
                        }
                        item { ChampsLivraison(adresse, { adresse = it }, telephone, { telephone = it }) }
                        item { ChoixPaiement(moyen, { moyen = it }, numeroPaiement, { numeroPaiement = it }) }
                        item { ResumePanier(panier) }
                        // The error banner sits after the summary, at the end of the list, so a
                        // failed order leaves the form and its inputs in place for a retry.
                        if (etat is UiState.Error) {
                            item { ErreurCommande(etat as UiState.Error) }
                        }
                    }
            }
        }
    }

    // The loading dialog is placed outside the Scaffold so it overlays the bars as well as the
    // content.
    if (etat is UiState.Loading) LoadingDialog()
}

/** Carte à section libellée d'icône. */
@Composable
private fun Bloc(
    titre: String,
    icone: ImageVector?,
    contenu: @Composable ColumnScope.() -> Unit,
) {
    // Bloc wraps each form section in a white full-width card with a bold title, and the caller
    // supplies the section body as a ColumnScope lambda.
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // When icone is null, both the icon and its spacer are skipped, so the title
                // starts at the card padding.
                icone?.let { Icon(it, null, Modifier.size(20.dp), tint = BleuRDC); Spacer(Modifier.width(8.dp)) }
                Text(titre, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            }
            contenu()
        }
    }
}

/** Ligne libellé / montant du résumé ; montant en gras/couleur si [gras]. */
@Composable
private fun LigneMontant(
    libelle: String,
    valeur: String,
    gras: Boolean = false,
) {
    // The label takes all remaining width through weight, which pushes the value to the right edge
    // at its natural width.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            libelle,
            Modifier.weight(1f),
            fontWeight = if (gras) FontWeight.Bold else FontWeight.Normal,
        )
        Text(
            valeur,
            color = if (gras) BleuFonce else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (gras) FontWeight.ExtraBold else FontWeight.Normal,
        )
    }
}

/** Barre du bas : total par devise et bouton de validation. */
@Composable
private fun BarreValidation(
    totaux: Map<String, Double>,
    enCours: Boolean,
    onValider: () -> Unit,
) {
    // The shadow elevation separates the bar from the scrolling list above it.
    Surface(color = Color.White, shadowElevation = 12.dp) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    "Total",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Each currency gets its own line, so a cart mixing two currencies shows two
                // totals stacked under "Total".
                totaux.forEach { (d, m) ->
                    Text(
                        formatPrix(m, d),
                        fontWeight = FontWeight.ExtraBold,
                        color = BleuFonce,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
            }
            // The button is disabled while enCours is true, so a second order cannot be sent while
            // one is pending.
            Button(
                onClick = onValider,
                modifier = Modifier.height(50.dp),
                enabled = !enCours,
                colors = ButtonDefaults.buttonColors(containerColor = RougeRDC),
            ) {
                BoutonValiderLibelle()
            }
        }
    }
}

/**
 * Displays a successful order result: a check mark, the number of orders created, and a card
 * listing the payment method and each order, followed by a button that leaves the screen.
 */
@Composable
private fun Confirmation(
    r: ResultatCommande,
    onRetour: () -> Unit,
) {
    // Vertical scrolling lets a result with many orders fit on small screens even though the
    // content is vertically centred.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box(
            Modifier.size(96.dp).clip(CircleShape).background(VertSucces.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.CheckCircle, null, Modifier.size(64.dp), tint = VertSucces)
        }
        Spacer(Modifier.height(16.dp))
        Text(
            "Merci pour votre commande !",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "${r.commandes.size} commande(s) transmise(s) au(x) vendeur(s). Vous serez contacté pour confirmer la livraison.",
            textAlign = TextAlign.Center,
        )
        // Récapitulatif : moyen de paiement, puis numéro, montant et référence de chaque commande.
        Spacer(Modifier.height(16.dp))
        Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                LigneMontant("Paiement", r.moyen.libelle, gras = true)
                r.commandes.forEach { c ->
                    HorizontalDivider()
                    // Only the first eight characters of the id are shown, uppercased: an id
                    // starting "a1b2c3d4" appears as "N° A1B2C3D4".
                    LigneMontant("Commande", "N° " + c.commandeId.take(8).uppercase())
                    LigneMontant("Montant", formatPrix(c.montant, c.devise))
                    // The payment reference line appears only for orders whose reference is not
                    // null.
                    c.reference?.let {
                        LigneMontant("Référence paiement", it, gras = true)
                    }
                }
                // The pending-payment note is shown once, after all orders, and only for mobile
                // money methods.
                if (r.moyen.mobileMoney) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Paiement ${r.moyen.libelle} en attente de confirmation. Conservez votre référence.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Spacer(Modifier.height(20.dp))
        Button(onClick = onRetour, modifier = Modifier.fillMaxWidth().height(50.dp)) {
            BoutonRetourLibelle()
        }
    }
}

/** Ligne de panier : image à gauche, nom / variante / prix / sélecteur de quantité. */
@Composable
private fun LignePanierItem(
    ligne: LignePanier,
    onMoins: () -> Unit,
    onPlus: () -> Unit,
    onSupprimer: () -> Unit,
) {
    // Shows one cart line as a card with the product visual, the name, the optional variant, the
    // line total and the quantity selector, and every action is delegated to the callbacks.
    val p = ligne.produit
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ProduitVisuel(p, Modifier.size(76.dp).clip(RoundedCornerShape(12.dp)))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    p.nom,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The variant line is skipped for lines whose variante is blank.
                if (ligne.variante.isNotBlank()) {
                    Text(
                        ligne.variante,
                        color = BleuRDC,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Shows the line total (ligne.total), not the unit price, in the product's
                // currency.
                Text(
                    formatPrix(ligne.total, p.devise),
                    color = BleuFonce,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // RoundedCornerShape(50) rounds the corners by 50 percent, which gives the
                // selector a pill shape.
                Surface(shape = RoundedCornerShape(50), color = MaterialTheme.colorScheme.surfaceVariant) {
                    QuantiteSelecteur(onMoins, ligne, p, onPlus)
                }
            }
            IconButton(onClick = onSupprimer) { IconeSupprimer() }
        }
    }
}

/** Titre de la barre du haut : « Mon panier » et le nombre d'articles. */
@Composable
private fun PanierTitre(nb: Int) {
    // The count is hidden at zero: nb = 0 shows "Mon panier", while nb = 5 shows "Mon panier (5)".
    Text(if (nb > 0) "Mon panier ($nb)" else "Mon panier", fontWeight = FontWeight.Bold)
}

/**
 * Bas de l'écran : la barre de validation (tant qu'il y a un panier à commander), puis la barre
 * de navigation de l'espace client.
 */
@Composable
private fun PanierBottomBar(
    etat: UiState<ResultatCommande>,
    vm: ClientViewModel,
    adresse: String,
    telephone: String,
    moyen: MoyenPaiement,
    numeroPaiement: String,
    nb: Int,
    onOnglet: (OngletClient) -> Unit,
    panier: List<LignePanier>,
) {
    Column {
        // The validation bar is hidden when the cart is empty and after a successful order, while
        // the client navigation bar below it is always shown.
        if (panier.isNotEmpty() && etat !is UiState.Success) {
            BarreValidation(
                panier.totauxParDevise(),
                enCours = etat is UiState.Loading,
                onValider = { vm.commander(adresse, telephone, moyen, numeroPaiement) },
            )
        }
        // The cart tab is marked as selected, and nb is passed to the navigation bar as well.
        ClientBottomBar(OngletClient.PANIER, nb, onOnglet)
    }
}

/** Une ligne du panier reliée au view model : −, + et suppression. */
@Composable
private fun LignePanierEntree(ligne: LignePanier, vm: ClientViewModel) {
    // The minus button sends quantite - 1 even when the quantity is 1, so what happens at zero is
    // decided by changerQuantite.
    LignePanierItem(
        ligne,
        onMoins = { vm.changerQuantite(ligne, ligne.quantite - 1) },
        onPlus = { vm.changerQuantite(ligne, ligne.quantite + 1) },
        onSupprimer = { vm.retirer(ligne) },
    )
}

/** Adresse et téléphone de livraison. */
@Composable
private fun ChampsLivraison(
    adresse: String,
    onAdresse: (String) -> Unit,
    telephone: String,
    onTelephone: (String) -> Unit,
) {
    // The address field allows several lines, while the phone field is single-line and opens the
    // phone keyboard.
    Bloc("Livraison", Icons.Filled.LocationOn) {
        OutlinedTextField(
            adresse,
            onAdresse,
            Modifier.fillMaxWidth(),
            label = { Text("Adresse de livraison") },
        )
        OutlinedTextField(
            telephone,
            onTelephone,
            Modifier.fillMaxWidth(),
            label = { Text("Téléphone") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        )
    }
}

/** Choix du moyen de paiement ; numéro à débiter pour le Mobile Money. */
@Composable
private fun ChoixPaiement(
    moyen: MoyenPaiement,
    onMoyen: (MoyenPaiement) -> Unit,
    numero: String,
    onNumero: (String) -> Unit,
) {
    Bloc("Moyen de paiement", Icons.Filled.Payments) {
        // One option is shown per enum entry, in declaration order, and an entry is marked
        // selected when it equals the current moyen.
        MoyenPaiement.entries.forEach { m ->
            MoyenPaiementOption(m, m == moyen) { onMoyen(m) }
        }
        // The number field appears only for mobile money methods, and its label names the selected
        // method.
        if (moyen.mobileMoney) {
            OutlinedTextField(
                numero,
                onNumero,
                Modifier.fillMaxWidth(),
                label = { Text("Numéro ${moyen.libelle}") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
        }
    }
}

/** Résumé : nombre d'articles et total par devise. */
@Composable
private fun ResumePanier(panier: List<LignePanier>) {
    Bloc("Résumé", Icons.Filled.ShoppingCart) {
        // The article count sums quantities, so it matches nb shown in the title.
        LigneMontant("Articles", panier.sumOf { it.quantite }.toString())
        // One bold total line is shown per currency, labelled with the currency code, for example
        // "Total USD".
        panier.totauxParDevise().forEach { (devise, montant) ->
            LigneMontant("Total $devise", formatPrix(arrondi(montant), devise), gras = true)
        }
    }
}

@Composable
private fun ErreurCommande(erreur: UiState.Error) {
    // Only the message of the error state is shown in the banner.
    ErrorBanner(erreur.message)
}

@Composable
private fun BoutonValiderLibelle() {
    Text("Commander", fontWeight = FontWeight.Bold)
}

@Composable
private fun BoutonRetourLibelle() {
    Text("Voir mes commandes", fontWeight = FontWeight.Bold)
}

/** − quantité +, le + s'arrêtant au stock du produit. */
@Composable
private fun QuantiteSelecteur(
    onMoins: () -> Unit,
    ligne: LignePanier,
    p: Produit,
    onPlus: () -> Unit,
) {
    // The minus button is never disabled here, while the plus button is disabled once the quantity
    // reaches the stock: with quantiteDisponible = 3 and quantite = 3, plus is greyed out.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onMoins, modifier = Modifier.size(36.dp)) {
            Icon(Icons.Filled.Remove, contentDescription = "Diminuer")
        }
        Text(ligne.quantite.toString(), fontWeight = FontWeight.Bold)
        IconButton(
            onClick = onPlus,
            enabled = ligne.quantite < p.quantiteDisponible,
            modifier = Modifier.size(36.dp),
        ) {
            Icon(Icons.Filled.Add, contentDescription = "Augmenter")
        }
    }
}

@Composable
private fun IconeSupprimer() {
    // The content description gives the icon-only delete button an accessible label.
    Icon(Icons.Filled.Delete, contentDescription = "Supprimer", tint = RougeRDC)
}
