/*
 * Provides the reusable Compose building blocks of the client screens, from product visuals and
 * cards to section headers, the cart badge, the bottom navigation and message display. A product
 * card draws its picture through ProduitVisuel, which falls back to a generated gradient with the
 * name's initial when there is no usable photo or loading fails, and it overlays at most one
 * status label on that picture. The cart icon and the cart tab both cap their count badge at
 * "99+". Messages flow one way: the view model's message state feeds a snackbar host, and
 * messageVu is called once each message has been shown.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Produit
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.JauneRDC
import com.galsalix.app.ui.theme.RougeRDC

// ─── Composants réutilisables de l'interface client ──────────────────────────────────────────

private val PALETTES = listOf(
    listOf(BleuRDC, Color(0xFF3B82F6)),
    listOf(RougeRDC, Color(0xFFF05252)),
    listOf(BleuFonce, BleuRDC),
    listOf(Color(0xFF1E3A8A), RougeRDC),
)

/** Visuel produit : photo (via Coil) ou, à défaut, dégradé + initiale. */
@Composable
fun ProduitVisuel(p: Produit, modifier: Modifier = Modifier, index: Int = 0) {
    // getOrNull yields null when index is past the end, so a product with no photos, or fewer than
    // index + 1, goes to the fallback branch, as does a blank URL.
    val photo = p.photos.getOrNull(index)
    if (!photo.isNullOrBlank()) {
        // While loading, a plain surfaceVariant box fills the slot; on error the generated visual
        // fills it, so the area is never left empty.
        SubcomposeAsyncImage(
            model = photo,
            contentDescription = p.nom,
            modifier = modifier,
            contentScale = ContentScale.Crop,
            loading = { Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant)) },
            error = { VisuelParDefaut(p, Modifier.fillMaxSize()) },
        )
    } else {
        // The fallback gets the caller's modifier unchanged, so any size or aspect ratio set by
        // the caller still applies.
        VisuelParDefaut(p, modifier)
    }
}

/**
 * The hash is masked with 0x7fffffff to clear the sign bit, so the index stays non-negative even
 * for negative hash codes: a hash of -7 becomes 2147483641, and 2147483641 % 4 = 1 picks the
 * second palette. The same name always maps to the same gradient.
 */
@Composable
private fun VisuelParDefaut(produit: Produit, modifier: Modifier) {
    // Dégradé choisi de façon stable d'après le nom
    val palette = PALETTES[(produit.nom.hashCode() and 0x7fffffff) % PALETTES.size]
    Box(
        modifier = modifier.background(Brush.linearGradient(palette)),
        contentAlignment = Alignment.Center,
    ) {
        // A faint cart outline at 18% opacity, covering 75% of the box, sits behind the initial as
        // texture.
        Icon(
            Icons.Filled.ShoppingCart,
            contentDescription = null,
            tint = Color.White.copy(alpha = 0.18f),
            modifier = Modifier.fillMaxSize(0.75f),
        )
        // Leading and trailing spaces are dropped before taking the first character, so "  pain"
        // shows "P"; an empty or all-blank name shows "?".
        Text(
            text = produit.nom.trim().take(1).uppercase().ifEmpty { "?" },
            style = MaterialTheme.typography.displayMedium,
            color = Color.White,
            fontWeight = FontWeight.Black,
        )
    }
}

/** Carte produit vitrine. */
@Composable
fun ProduitCard(
    p: Produit,
    onClick: () -> Unit,
    onAjouter: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Zero or negative stock counts as out of stock; this single flag both disables the add button
    // and selects the "Épuisé" label.
    val enStock = p.quantiteDisponible > 0
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Box {
            ProduitVisuel(
                p,
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
            )
            // Bandeau d'état
            when {
                // Only the first matching case is drawn: out of stock beats promotion, which beats
                // low stock. A promoted product with 2 left shows the discount, not "Plus que 2";
                // a product with 5 left and no promotion shows no label.
                !enStock -> Etiquette("Épuisé", Color(0xFF374151))
                p.enPromo -> Etiquette("-${p.remisePourcent}%", RougeRDC)
                p.quantiteDisponible <= 3 -> Etiquette("Plus que ${p.quantiteDisponible}", RougeRDC)
            }
        }
        // Text details sit below the image box, so the label overlay only ever covers the picture.
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The minimum height gives one-line names the same starting space as longer ones, so
            // the price row lands at a steadier position from card to card.
            Text(
                p.nom,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.heightIn(min = 40.dp),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // The current price turns red during a promotion, and only then is the regular
                    // price shown beneath it, struck through.
                    Text(
                        formatPrix(p.prixActuel, p.devise),
                        style = MaterialTheme.typography.titleMedium,
                        color = if (p.enPromo) RougeRDC else BleuFonce,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    if (p.enPromo) {
                        Text(
                            formatPrix(p.prix, p.devise),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textDecoration = TextDecoration.LineThrough,
                        )
                    }
                }
                // The weighted price column takes the remaining width, pushing this button to the
                // right edge; when out of stock it is disabled and onAjouter is never called.
                FilledIconButton(
                    onClick = onAjouter,
                    enabled = enStock,
                    modifier = Modifier.size(34.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(containerColor = RougeRDC),
                ) {
                    Icon(Icons.Filled.Add, contentDescription = "Ajouter", tint = Color.White)
                }
            }
            // The location row is omitted entirely when the city is blank, so cards without one
            // are shorter.
            if (p.ville.isNotBlank()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        Icons.Filled.LocationOn,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.size(14.dp),
                    )
                    Text(
                        p.ville,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Declared on BoxScope so it can use align; it pins to the top-left of the image box, and only its
 * bottom-end corner is rounded so it reads as a tab hanging from the corner.
 */
@Composable
private fun BoxScope.Etiquette(texte: String, color: Color) {
    Surface(
        modifier = Modifier.align(Alignment.TopStart),
        color = color,
        shape = RoundedCornerShape(bottomEnd = 10.dp),
    ) {
        Text(
            texte,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
        )
    }
}

/** Titre de section avec action optionnelle. */
@Composable
fun TitreSection(titre: String, action: String? = null, onAction: () -> Unit = {}) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A small yellow pill, 5 by 20 dp, acts as the accent bar before the title.
        Box(
            Modifier
                .size(width = 5.dp, height = 20.dp)
                .clip(CircleShape)
                .background(JauneRDC),
        )
        Spacer(Modifier.width(8.dp))
        // The weight makes the title take all free space, pushing the optional action button to
        // the right end.
        Text(
            titre,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // With a null action no button is drawn, and onAction is never invoked.
        if (action != null) {
            TextButton(onClick = onAction) { Text(action, color = BleuRDC) }
        }
    }
}

/** Icône panier avec badge de quantité. */
@Composable
fun PanierAction(nombre: Int, onClick: () -> Unit, teinte: Color = LocalContentColor.current) {
    // The whole badged icon is the click target, including the badge.
    IconButton(onClick = onClick) {
        BadgedBox(
            badge = {
                if (nombre > 0) {
                    Badge(containerColor = JauneRDC, contentColor = Color.Black) {
                        // Counts above 99 render as "99+" to keep the badge narrow; zero or
                        // negative counts show no badge at all.
                        Text(if (nombre > 99) "99+" else nombre.toString())
                    }
                }
            },
        ) {
            // The tint defaults to the surrounding content color, so the icon matches the app bar
            // it is placed in unless overridden.
            Icon(Icons.Filled.ShoppingCart, contentDescription = "Panier", tint = teinte)
        }
    }
}

/** Barre de navigation inférieure. */
@Composable
fun ClientBottomBar(actuel: OngletClient, nbPanier: Int, onOnglet: (OngletClient) -> Unit) {
    NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
        // Tabs appear in the enum's declaration order. Tapping the already selected tab does
        // nothing; any other tab calls onOnglet, and only PANIER carries a count badge.
        OngletClient.entries.forEach { onglet ->
            NavigationBarItem(
                selected = onglet == actuel,
                onClick = { if (onglet != actuel) onOnglet(onglet) },
                icon = {
                    if (onglet == OngletClient.PANIER) {
                        BadgedBox(
                            badge = {
                                if (nbPanier > 0) Badge(containerColor = RougeRDC) {
                                    // Same 99+ cap as PanierAction, but on a red badge.
                                    Text(if (nbPanier > 99) "99+" else nbPanier.toString())
                                }
                            },
                        ) { Icon(onglet.icone, contentDescription = onglet.libelle) }
                    } else {
                        Icon(onglet.icone, contentDescription = onglet.libelle)
                    }
                },
                label = { Text(onglet.libelle) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = BleuRDC,
                    selectedTextColor = BleuRDC,
                    indicatorColor = JauneRDC.copy(alpha = 0.35f),
                ),
            )
        }
    }
}

/** Reflète vm.message dans un Snackbar. */
@Composable
fun rememberMessageSnackbar(vm: ClientViewModel): SnackbarHostState {
    // Recomposes whenever the view model publishes a new message value.
    val message by vm.message.collectAsState()
    // remember keeps a single host across recompositions, so a snackbar in progress is not lost.
    val host = remember { SnackbarHostState() }
    // Keyed on message: each new value cancels the previous run and starts a fresh one; a null
    // value does nothing.
    LaunchedEffect(message) {
        message?.let {
            // Dismissing any visible snackbar first lets the new message appear at once instead of
            // queuing behind the old one.
            host.currentSnackbarData?.dismiss()
            // showSnackbar suspends until the snackbar is dismissed or its short duration ends.
            host.showSnackbar(it, duration = SnackbarDuration.Short)
            // Runs only after the snackbar is gone; if message changes before that, this coroutine
            // is cancelled and the call is skipped.
            vm.messageVu()
        }
    }
    // The caller must pass this host to a SnackbarHost for messages to be visible.
    return host
}
