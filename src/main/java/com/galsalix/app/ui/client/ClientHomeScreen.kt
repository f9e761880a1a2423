/*
 * Builds the client home screen. It collects the catalogue, cart, profile and ad state from the
 * view model. It draws a gradient header with search and a cart badge, then one adaptive grid. In
 * that grid, shelves and titles are full-width items and catalogue products are ordinary cells.
 * While the search text is non-blank, ads, shortcuts, promotions and new arrivals are left out, so
 * only categories, any error, the sort chips and the results stay. Search, sort, category and
 * add-to-cart actions go to the view model, and product, tab, store and shop navigation goes to
 * the caller's callbacks.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.components.BrandLogo
import com.galsalix.app.ui.components.ClocheNotifications
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC

/**
 * Accueil client : bandeau de recherche, publicités, raccourcis,
 * catégories, promotions, nouveautés, puis catalogue en grille.
 */
@Composable
fun ClientHomeScreen(
    vm: ClientViewModel,
    onProduit: (String) -> Unit,
    onOnglet: (OngletClient) -> Unit,
    onMagasins: (TypeVendeur?) -> Unit,
    onBoutique: (String) -> Unit = {},
) {
    // Catalogue state drives the search text, categories, error, product lists, sort and loading
    // flag, so each new value recomposes the whole grid.
    val catalogue by vm.catalogue.collectAsState()
    val panier by vm.panier.collectAsState()
    val profil by vm.profil.collectAsState()
    val snack = rememberMessageSnackbar(vm)
    // The badge counts units, not cart lines: two lines with quantities 2 and 3 give 5.
    val nbPanier = panier.sumOf { it.quantite }
    // Uses isNotBlank, so a search made only of spaces still counts as not searching and keeps
    // every home section visible.
    val enRecherche = catalogue.recherche.isNotBlank()
    val pubs by vm.pubs.collectAsState()
    // Falls back to "Kolwezi" when there is no profile, no city, or a blank city.
    val ville = profil?.ville?.takeIf { it.isNotBlank() } ?: "Kolwezi"

    // Charge les bannières publicitaires à l'entrée dans l'accueil.
    LaunchedEffect(Unit) { vm.chargerPubs() }

    // The content padding from the Scaffold is applied to the grid, so the first and last items
    // are not hidden under the header or the bottom bar.
    Scaffold(
        topBar = {
            EnTeteAccueil(
                recherche = catalogue.recherche,
                onRecherche = vm::rechercher,
                ville = ville,
                nbPanier = nbPanier,
                onPanier = { onOnglet(OngletClient.PANIER) },
            )
        },
        bottomBar = { ClientBottomBar(OngletClient.ACCUEIL, nbPanier, onOnglet) },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 158.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // ===== Bandeau de publicités (carrousel d'annonces) =====
            if (!enRecherche && pubs.isNotEmpty()) {
                // The ad carousel only appears outside search and once at least one ad has been
                // loaded. Its String callback is the caller's onBoutique, which does nothing by
                // default.
                pleineLargeur {
                    AdBannerCarousel(pubs, onBoutique)
                }
            }

            // ===== Raccourcis et magasins =====
            if (!enRecherche) {
                // These three shortcut sections are shown only outside search. The store section
                // hands a possibly null TypeVendeur to onMagasins.
                pleineLargeur { BandeauConfiance() }
                pleineLargeur { CarrouselBannieres() }
                pleineLargeur { MagasinsParTypeSection(onMagasins) }
            }

            // ===== Catégories =====
            if (catalogue.categories.isNotEmpty()) {
                pleineLargeur {
                    // Passes the collected State object rather than its value.
                    // CategoriesRowContent returns a composable function, which is invoked right
                    // away here.
                    CategoriesRowContent(vm.catalogue.collectAsState(), vm)()
                }
            }

            // ===== Erreur éventuelle =====
            catalogue.erreur?.let { msg ->
                pleineLargeur {
                    // The error is shown as an extra row above the products and does not replace
                    // the list, so earlier results stay visible below it.
                    Text(
                        msg,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(12.dp),
                    )
                }
            }

            // ===== Promotions =====
            val promos = catalogue.produits.filter { it.enPromo }
            // Promotions are taken from the full product list, not from the filtered results, and
            // are hidden during a search.
            if (!enRecherche && promos.isNotEmpty()) {
                pleineLargeur {
                    PromosRow(promos, onProduit, vm)
                }
            }

            // ===== Nouveautés =====
            val nouveautes = catalogue.nouveautes
            // The new-arrivals row needs at least four items. With three or fewer it is skipped
            // entirely, not drawn short.
            if (!enRecherche && nouveautes.size >= 4) {
                pleineLargeur {
                    NouveautesRow(nouveautes, onProduit, vm)
                }
            }

            // ===== Catalogue (grille de produits) =====
            val resultats = catalogue.produitsFiltres
            pleineLargeur {
                // While searching, the title shows the count of filtered results and drops the
                // "Tout voir" label. The action lambda always resets the category to null.
                TitreSection(
                    if (enRecherche) "Résultats (${resultats.size})" else "Produits du moment",
                    if (enRecherche) null else "Tout voir",
                    { vm.choisirCategorie(null) },
                )
            }
            // ===== Tri (appliqué par CatalogueState.produitsFiltres) =====
            pleineLargeur {
                // There is one chip per Tri entry, and only the chip equal to the current sort is
                // selected. Tapping a chip asks the view model to re-sort, and the order is then
                // reflected in produitsFiltres.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(Tri.entries) { t ->
                        FilterChip(catalogue.tri == t, { vm.trier(t) }, label = { Text(t.libelle) })
                    }
                }
            }

            when {
                // The spinner shows only while loading with no products yet. This check comes
                // before the empty check, so a first load never flashes the "no product" message.
                // A reload with products already present keeps showing them. Otherwise, each
                // product cell is keyed by its id, which must be unique within the results.
                catalogue.chargement && catalogue.produits.isEmpty() -> pleineLargeur {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 40.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                // The empty message depends on whether a search is active.
                resultats.isEmpty() -> pleineLargeur {
                    Text(
                        if (enRecherche) "Aucun produit ne correspond à ta recherche."
                        else "Aucun produit pour le moment.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(12.dp),
                    )
                }
                else -> items(resultats, key = { it.id }) { produit ->
                    ProduitItem(produit, onProduit, vm)
                }
            }
        }
    }
}

/** En-tête : logo, notifications et panier, recherche, puis ville de livraison. */
@Composable
private fun EnTeteAccueil(
    recherche: String,
    onRecherche: (String) -> Unit,
    ville: String,
    nbPanier: Int,
    onPanier: () -> Unit,
) {
    // The gradient is drawn before statusBarsPadding, so the colour extends under the status bar
    // while the content sits below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(BleuFonce, BleuRDC)))
            .statusBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Taking all leftover width with weight pushes the notification bell and the cart to
            // the right edge.
            Box(Modifier.weight(1f)) {
                BrandLogo(white = true, logoSize = 34.dp)
            }

            ClocheNotifications(tint = Color.White)
            PanierAction(nbPanier, onPanier, Color.White)
        }

        Spacer(Modifier.height(8.dp))

        // This is a controlled field: each keystroke goes to onRecherche, and the text only
        // changes once the catalogue state sends the new value back.
        TextField(
            value = recherche,
            onValueChange = onRecherche,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Rechercher un produit…", color = Color.Gray) },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = {
                if (recherche.isNotEmpty()) {
                    // The clear button appears only when there is text. Sending an empty string
                    // makes enRecherche false, which brings the home sections back.
                    IconButton(onClick = { onRecherche("") }) {
                        Icon(Icons.Filled.Close, "Effacer")
                    }
                }
            },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.White,
                unfocusedContainerColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )

        Row(
            modifier = Modifier.padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = Color.White,
            )
            Spacer(Modifier.width(4.dp))
            // The faded prefix is followed by the city in bold, which is either the profile's city
            // or the fallback value.
            Text("Livrer à ", color = Color.White.copy(alpha = 0.85f), style = MaterialTheme.typography.bodySmall)
            Text(
                ville,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Ajoute un élément occupant toute la largeur de la grille.
 */
private fun LazyGridScope.pleineLargeur(
    content: @Composable () -> Unit,
) = item(span = { GridItemSpan(this.maxLineSpan) }) {
    // A span of maxLineSpan makes the item fill a whole row whatever number of columns the
    // adaptive grid has picked.
    content()
}

/** Rangée « Promotions » : cartes produits défilant à l'horizontale. */
@Composable
private fun PromosRow(promos: List<Produit>, onProduit: (String) -> Unit, vm: ClientViewModel) =
    RangeeProduits("Promotions", promos, onProduit, vm)

/** Rangée « Nouveautés » : les produits les plus récents. */
@Composable
private fun NouveautesRow(nouveautes: List<Produit>, onProduit: (String) -> Unit, vm: ClientViewModel) =
    RangeeProduits("Nouveautés", nouveautes, onProduit, vm)

/**
 * Shared by the promotions and new-arrivals rows: a section title over a horizontal list.
 */
@Composable
private fun RangeeProduits(titre: String, produits: List<Produit>, onProduit: (String) -> Unit, vm: ClientViewModel) {
    Column {
        TitreSection(titre)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Items are keyed by product id, so a duplicate id in one list is rejected by the lazy
            // list. ProduitItemContent returns a function that is called with the item scope and
            // the index.
            items(produits.size, key = { produits[it].id }) { i ->
                ProduitItemContent(produits, onProduit, vm)(this, i)
            }
        }
    }
}

/** Carte produit de la grille du catalogue ; « + » ajoute une unité au panier. */
@Composable
private fun ProduitItem(produit: Produit, onProduit: (String) -> Unit, vm: ClientViewModel) =
    ProduitCard(produit, { onProduit(produit.id) }, { vm.ajouter(produit) })
