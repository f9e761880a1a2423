/*
 * Shows one product's detail page and lets the user pick variants and a quantity before adding the
 * product to the cart. ProduitDetailScreen collects the view model's favourites, detail, cart and
 * review flows. It asks the view model to load the product and its reviews whenever produitId
 * changes, and it keeps the quantity and the variant choices as local state keyed by that id.
 * Depending on the detail state it shows an error panel, a spinner or ContenuProduit, which gets
 * those choices as plain values and reports changes back through onQuantite and onChoix. The
 * bottom bar reads the same state to build the variant text and to decide whether the product can
 * be added, and Etoiles turns a rating into a five-star string for both the average and each
 * review.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.galsalix.app.core.UiState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Avis
import com.galsalix.app.data.model.Produit
import com.galsalix.app.ui.components.EmptyState
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

/** Fiche produit style marketplace : galerie, prix + réduction, note, stock,
 *  quantité, vendeur, livraison, description, avis clients. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProduitDetailScreen(
    vm: ClientViewModel,
    produitId: String,
    onBack: () -> Unit,
    onPanier: () -> Unit,
    onChat: (String) -> Unit,
    onBoutique: (String) -> Unit
) {
    // Each collectAsState value recomposes the screen when the view model emits, so the favourite
    // icon, the loaded product and the cart count stay current without a manual refresh.
    val favoris by vm.favoris.collectAsState()
    val detail by vm.detail.collectAsState()
    val panier by vm.panier.collectAsState()
    // This host state goes to the Scaffold's snackbarHost below, which is where the screen's
    // snackbar messages appear.
    val snackbar = rememberMessageSnackbar(vm)
    // The state is keyed by produitId, so opening another product resets the quantity to 1 and
    // clears the variant map. Without the key, the last product's count and choices would carry
    // over.
    var quantite by remember(produitId) { mutableIntStateOf(1) }
    // variantes choisies : nomGroupe -> valeur
    var choix by remember(produitId) { mutableStateOf<Map<String, String>>(emptyMap()) }

    /** Variantes choisies au format « groupe: valeur », vide tant qu'un groupe n'est pas choisi. */
    fun varianteChoisie(p: Produit): String {
        // This returns an empty string as soon as any group has no choice, so a partial selection
        // never becomes a variant text.
        if (p.groupesVariantes.any { (g, _) -> choix[g] == null }) return ""
        // For groups Taille and Couleur with choices M and Rouge, the result is "Taille: M ·
        // Couleur: Rouge". A product with no groups also gets an empty string here, and the bottom
        // bar tells that case apart from a missing choice through varianteRequise.
        return p.groupesVariantes.joinToString(" · ") { (g, _) -> "$g: ${choix[g]}" }
    }

    // This runs on first composition and again only when produitId changes, not on every
    // recomposition, so the product and its reviews are requested once per id.
    LaunchedEffect(produitId) {
        vm.ouvrirProduit(produitId)
        vm.chargerAvis(produitId)
    }
    val avis by vm.avis.collectAsState()
    // This is null until the detail state is a Success. The favourite action and the whole bottom
    // bar depend on it, so neither appears while the product is loading or after an error.
    val produit = (detail as? UiState.Success<Produit>)?.data

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row {
                        Text("AllCongo", color = BleuFonce, fontWeight = FontWeight.ExtraBold)
                        Text("Markets", color = RougeRDC, fontWeight = FontWeight.ExtraBold)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour")
                    }
                },
                actions = {
                    produit?.let { p ->
                        val enFavoris = p.id in favoris
                        // The icon, its content description and its tint all follow whether the
                        // product id is in favoris. The toggle redraws once the view model's
                        // favourites change.
                        IconButton(onClick = { vm.basculerFavori(p) }) {
                            Icon(
                                if (enFavoris) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                if (enFavoris) "Retirer des favoris" else "Ajouter aux favoris",
                                tint = if (enFavoris) RougeRDC else LocalContentColor.current
                            )
                        }
                    }
                    PanierAction(panier.size, onPanier)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        bottomBar = {
            if (produit != null) {
                // The bar sits outside the scrolling content, so the current price and the add
                // button stay visible while the user scrolls through the details.
                Surface(color = Color.White, shadowElevation = 12.dp) {
                    Row(
                        Modifier.fillMaxWidth().padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                formatPrix(produit.prixActuel, produit.devise),
                                style = MaterialTheme.typography.titleLarge,
                                fontWeight = FontWeight.ExtraBold, color = BleuFonce
                            )
                            // The saving is prix minus prixActuel. With prix 10000 and prixActuel
                            // 8000, the line shows the discount percent and a saving of 2000 in
                            // the product's currency.
                            if (produit.enPromo) Text(
                                "-${produit.remisePourcent}% — économisez ${formatPrix(produit.prix - produit.prixActuel, produit.devise)}",
                                style = MaterialTheme.typography.labelSmall, color = RougeRDC
                            )
                        }
                        val varianteRequise = produit.groupesVariantes.isNotEmpty()
                        val variante = varianteChoisie(produit)
                        val requiseManquante = varianteRequise && variante == ""
                        // The button is disabled when a variant group has no choice yet or when
                        // stock is zero or below. Only the first case changes the label to
                        // "Choisissez", so an out-of-stock product with complete choices shows a
                        // disabled "Ajouter au panier".
                        val indisponible = requiseManquante || produit.quantiteDisponible <= 0
                        // A click adds the current quantity with the variant text, then navigates
                        // to the cart through onPanier, in that order.
                        Button(
                            onClick = { vm.ajouter(produit, quantite, variante = variante); onPanier() },
                            enabled = !indisponible,
                            colors = ButtonDefaults.buttonColors(containerColor = RougeRDC)
                        ) { Text(if (requiseManquante) "Choisissez" else "Ajouter au panier") }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Error shows an empty-state panel whose action goes back, Success renders the
            // content, and every other state shows a centred spinner. In onChoix, adding a pair to
            // the map replaces any earlier value for that group, so each group holds at most one
            // choice.
            when (val state = detail) {
                is UiState.Error -> EmptyState(
                    title = "Produit introuvable",
                    message = state.message,
                    actionLabel = "Retour",
                    onAction = onBack
                )
                is UiState.Success -> ContenuProduit(
                    produit = state.data,
                    avis = avis,
                    quantite = quantite,
                    onQuantite = { quantite = it },
                    choix = choix,
                    onChoix = { g, v -> choix = choix + (g to v) },
                    onContacter = { vm.contacterVendeur(state.data.boutiqueId, state.data.nom, onChat) },
                    onBoutique = { onBoutique(state.data.boutiqueId) }
                )
                else -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }
    }
}

/**
 * Renders the scrollable body from the product and reviews it receives and keeps no quantity or
 * variant state of its own. Every change goes back to the caller through onQuantite or onChoix,
 * and the caller then recomposes this function with the new values.
 */
@Composable
private fun ContenuProduit(
    produit: Produit,
    avis: List<Avis>,
    quantite: Int,
    onQuantite: (Int) -> Unit,
    choix: Map<String, String>,
    onChoix: (String, String) -> Unit,
    onContacter: () -> Unit,
    onBoutique: () -> Unit
) {
    // This flag sets the stock message and its colour, and decides whether the quantity row
    // appears at all.
    val enStock = produit.quantiteDisponible > 0
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Galerie photos / visuel unique
        val pages = (produit.photos.size).coerceAtLeast(1)
        // The page count is at least 1, so a product with no photos still gets one pager page with
        // index 0. The dot indicator below stays hidden because it needs more than one page.
        val pager = rememberPagerState(pageCount = { pages })
        Box(Modifier.fillMaxWidth().aspectRatio(1.1f).background(Color.White)) {
            HorizontalPager(state = pager, modifier = Modifier.fillMaxSize()) { idx ->
                ProduitVisuel(p = produit, index = idx, modifier = Modifier.fillMaxSize())
            }
            if (pages > 1) Row(
                Modifier.align(Alignment.BottomCenter).padding(10.dp)
            ) {
                // There is one dot per page, and only the dot matching pager.currentPage is red.
                // The dots follow the user's swipes because currentPage is read during
                // composition.
                repeat(pages) { i ->
                    Box(
                        Modifier.padding(3.dp).size(8.dp).clip(CircleShape).background(
                            if (i == pager.currentPage) RougeRDC else Color.White.copy(alpha = 0.7f)
                        )
                    )
                }
            }
        }

        // Bloc prix & infos clés
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(produit.nom, style = MaterialTheme.typography.titleLarge)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The current price turns red during a promotion. The struck-through original
                // price and the percent badge after it appear only in that case.
                Text(
                    formatPrix(produit.prixActuel, produit.devise),
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = if (produit.enPromo) RougeRDC else BleuFonce
                )
                if (produit.enPromo) {
                    Spacer(Modifier.width(10.dp))
                    Text(
                        formatPrix(produit.prix, produit.devise),
                        textDecoration = TextDecoration.LineThrough,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(Modifier.width(8.dp))
                    Surface(shape = MaterialTheme.shapes.small, color = RougeRDC) {
                        Text(
                            "-${produit.remisePourcent}%",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            // Note moyenne calculée à partir des avis
            if (avis.isNotEmpty()) {
                // The average uses every review, not only the 20 listed below. Notes 5, 4 and 4
                // give 4.333, shown as four filled stars and "4.3". The "%.1f" format follows the
                // device's default locale, so the decimal separator may be a comma.
                val moy = avis.map { it.note }.average()
                Text(
                    "${Etoiles(moy)}  ${"%.1f".format(moy)} (${avis.size} avis)",
                    color = Color(0xFFB8860B)
                )
            }
            // The out-of-stock branch is checked first, so zero or negative stock never reaches
            // the low-stock branch. With 2 units left, the text reads "Plus que 2 en stock" and
            // stays green because the product is still in stock.
            Text(
                when {
                    !enStock -> "Rupture de stock"
                    produit.quantiteDisponible <= 3 -> "Plus que ${produit.quantiteDisponible} en stock — commandez vite"
                    else -> "En stock"
                },
                color = if (enStock) VertSucces else RougeRDC,
                fontWeight = FontWeight.SemiBold
            )

            // Choix de variantes (taille, couleur…)
            produit.groupesVariantes.forEach { (nom, valeurs) ->
                Text(
                    nom + if (choix[nom] == null) " (à choisir)" else " : ${choix[nom]}",
                    fontWeight = FontWeight.SemiBold,
                    color = if (choix[nom] == null) RougeRDC
                    else MaterialTheme.colorScheme.onSurface
                )
                // Each group gets its own row of chips. A chip shows as selected when its value
                // equals the group's current choice, and a tap reports the group and value upward
                // instead of changing any state here.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(valeurs.size) { i ->
                        val v = valeurs[i]
                        FilterChip(
                            selected = choix[nom] == v,
                            onClick = { onChoix(nom, v) },
                            label = { Text(v) }
                        )
                    }
                }
            }

            // The quantity picker is hidden when the product is out of stock, so the quantity can
            // only be changed while units are available.
            if (enStock) Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Quantité", Modifier.weight(1f))
                // The quantity never drops below 1, so tapping minus at 1 does nothing.
                OutlinedIconButton(onClick = { if (quantite > 1) onQuantite(quantite - 1) }) {
                    Icon(Icons.Filled.Remove, "Moins")
                }
                Text(
                    quantite.toString(),
                    Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // Increments are capped at quantiteDisponible. With stock 3 and quantity 3,
                // tapping plus does nothing.
                OutlinedIconButton(onClick = { if (quantite < produit.quantiteDisponible) onQuantite(quantite + 1) }) {
                    Icon(Icons.Filled.Add, "Plus")
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        // Vendeur
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedButton(onClick = onContacter, modifier = Modifier.weight(1f)) {
                Text("Contacter le vendeur")
            }
            // This button is disabled when boutiqueId is blank, because onBoutique would pass that
            // blank id on to navigation.
            OutlinedButton(
                onClick = onBoutique,
                modifier = Modifier.weight(1f),
                enabled = produit.boutiqueId.isNotBlank()
            ) { Text("Voir la boutique") }
        }

        Spacer(Modifier.height(8.dp))

        // Livraison & paiement
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // When the product has a city, the shipping line names it. A blank city falls back to
            // the general delivery text.
            LigneInfo(
                Icons.Filled.LocationOn,
                "Livraison",
                if (produit.ville.isNotBlank()) "Expédié depuis ${produit.ville}" else "Partout en RDC"
            )
            LigneInfo(
                Icons.Filled.Lock,
                "Paiement sécurisé",
                "Mobile Money ou à la livraison"
            )
            PastillesPaiement()
            LigneInfo(
                Icons.Filled.CheckCircle,
                "Produit validé",
                "Contrôlé par l'équipe AllCongoMarkets"
            )
        }

        Spacer(Modifier.height(8.dp))

        // Description
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text("Description", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // A blank or whitespace-only description is replaced by a fixed message, so the
            // section is never empty.
            Text(produit.description.ifBlank { "Pas de description pour ce produit." })
        }

        Spacer(Modifier.height(8.dp))

        // Avis clients
        Column(
            Modifier.fillMaxWidth().background(Color.White).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The header counts every review, even though at most 20 are listed below.
            Text(
                "Avis clients (${avis.size})",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )
            if (avis.isEmpty()) {
                Text(
                    "Pas encore d'avis. Les clients peuvent noter un produit après sa livraison.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Only the first 20 reviews are listed, in the order the list holds them.
            avis.take(20).forEach { a ->
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The integer note is converted to Double for Etoiles, which rounds it and
                        // clamps it between zero and five stars.
                        Text(Etoiles(a.note.toDouble()), color = Color(0xFFB8860B))
                        Spacer(Modifier.width(8.dp))
                        // A blank client name is shown as "Client".
                        Text(
                            a.clientNom.ifBlank { "Client" },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // The comment line is left out when the comment is blank, so a rating without
                    // text shows only the stars and the name.
                    if (a.commentaire.isNotBlank()) Text(a.commentaire, style = MaterialTheme.typography.bodyMedium)
                }
                // A divider follows every listed review, including the last one.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }

        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Lays out one info row as an icon followed by a title and a secondary line. The icon has a null
 * content description, so accessibility services skip it and read only the two texts.
 */
@Composable
private fun LigneInfo(icon: ImageVector, titre: String, valeur: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = BleuRDC, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(titre, fontWeight = FontWeight.SemiBold)
            Text(valeur, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Étoiles de notation texte. */
fun Etoiles(note: Double): String {
    // Math.round rounds halves up, so 3.5 becomes 4 and gives "★★★★☆". coerceIn keeps out-of-range
    // notes inside zero to five stars, so 7 shows five filled stars and a negative note shows five
    // empty ones.
    val n = Math.round(note).toInt().coerceIn(0, 5)
    return "★".repeat(n) + "☆".repeat(5 - n)
}
