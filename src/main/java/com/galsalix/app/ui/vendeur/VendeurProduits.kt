/*
 * Builds the seller's product screens: a product list the seller can search and filter, a
 * full-screen form to add or edit a product, and the photo thumbnail both use. The list keeps its
 * status filter and search text in local state and narrows the product list passed in, leaving
 * each row's content to ProduitsItemContent. The form copies the initial product into editable
 * text states and collects up to six photos from the system picker and from pasted links. It
 * checks the name and the price, then passes every field as raw text to
 * vm.validerBrouillonProduit. It watches vm.sauvegarde to show a loading dialog, to show errors
 * and to close itself after a success.
 */
package com.galsalix.app.ui.vendeur

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.galsalix.app.core.UiState
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.ErrorBanner
import com.galsalix.app.ui.components.LoadingDialog

/**
 * Status filters as label-to-status pairs, in the order the chips appear; the null status of
 * "Tous" means no status filter, so that chip counts and shows every product.
 */
private val FILTRES = listOf(
    "Tous" to null,
    "En ligne" to StatutProduit.DISPONIBLE,
    "En validation" to StatutProduit.EN_ATTENTE_VALIDATION,
    "Rupture" to StatutProduit.RUPTURE,
    "Masqués" to StatutProduit.INACTIF,
    "Refusés" to StatutProduit.REFUSE
)

/**
 * Shows the search field, the filter chips, an empty-state card when nothing matches, and one row
 * per visible product; onEditer and vm are only passed on to the row content.
 */
@Composable
fun ProduitsVendeur(vm: VendeurViewModel, produits: List<Produit>, onEditer: (Produit) -> Unit) {
    // The filter and the search text live only in this composable, so they reset when the list
    // leaves composition; the product list itself comes from the caller.
    var statut by remember { mutableStateOf<StatutProduit?>(null) }
    var recherche by remember { mutableStateOf("") }
    // Recomputed on every recomposition: the name must contain the trimmed search text, ignoring
    // case, and an empty search matches every name because any string contains "". For example, "
    // robe " matches "Robe rouge" only while statut is null or equals that product's status.
    val visibles = produits.filter { p ->
        (statut == null || p.statut == statut) && p.nom.contains(recherche.trim(), true)
    }
    // The 96 dp bottom padding leaves extra scroll room after the last row, beyond the 12 dp used
    // on the other sides.
    LazyColumn(contentPadding = PaddingValues(start = 12.dp, top = 12.dp, end = 12.dp, bottom = 96.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            OutlinedTextField(
                value = recherche,
                onValueChange = { recherche = it },
                placeholder = { Text("Rechercher un produit") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each chip's count uses the full product list rather than the searched one, so
                // the counts stay the same while the seller types.
                items(FILTRES) { (nom, valeur) ->
                    FilterChip(
                        selected = statut == valeur,
                        onClick = { statut = if (statut == valeur) null else valeur },
                        label = { Text("$nom (${produits.count { valeur == null || it.statut == valeur }})") }
                    )
                }
            }
        }
        // The empty card tells two cases apart: no products at all invites the seller to add one,
        // while products hidden by the search or filter show "Aucun résultat".
        if (visibles.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().height(210.dp).clip(RoundedCornerShape(14.dp)).background(Color.White), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.ShoppingCart, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(if (produits.isEmpty()) "Aucun produit" else "Aucun résultat", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                        Text(if (produits.isEmpty()) "Ajoutez votre premier article pour le proposer aux clients." else "Aucun produit ne correspond à votre recherche.", color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 16.dp))
                    }
                }
            }
        }
        items(visibles.size, key = ProduitsKey({ it.id }, visibles)) { i -> ProduitsItemContent(visibles, onEditer, vm)(this, i) }
    }
}

/**
 * Edits a copy of initial: a blank initial.id means a new article, which changes the title, the
 * button label, the notice shown and the default stock. Nothing is written back until a save
 * button passes the local states to the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormulaireProduit(vm: VendeurViewModel, initial: Produit, boutique: Boutique, onFermer: () -> Unit) {
    val categories by vm.categories.collectAsState()
    val sauvegarde by vm.sauvegarde.collectAsState()
    var nom by remember { mutableStateOf(initial.nom) }
    var description by remember { mutableStateOf(initial.description) }
    // A price or promo price of zero or below starts as an empty field instead of "0.0", so an
    // unset promo stays blank.
    var prix by remember { mutableStateOf(if (initial.prix > 0) "${initial.prix}" else "") }
    var promo by remember { mutableStateOf(if (initial.prixPromo > 0) "${initial.prixPromo}" else "") }
    // A blank currency defaults to "USD", and a blank city falls back to the shop's city.
    var devise by remember { mutableStateOf(initial.devise.ifBlank { "USD" }) }
    // A new product starts with a stock of "1"; an existing one shows its real quantity, even 0.
    var stock by remember { mutableStateOf(if (initial.id.isBlank()) "1" else "${initial.quantiteDisponible}") }
    var ville by remember { mutableStateOf(initial.ville.ifBlank { boutique.ville }) }
    var categorie by remember { mutableStateOf(initial.categorieId) }
    // The variants are edited as one text with one variant per line, and that text is passed to
    // the view model unsplit.
    var variantes by remember { mutableStateOf(initial.variantes.joinToString("\n")) }
    // photos holds existing image addresses and pasted links as strings, while nouvelles holds
    // local picks as Uris; the two lists are sent separately, and their combined size is what the
    // 6-photo limit counts.
    val photos = remember { mutableStateListOf<String>().apply { addAll(initial.photos) } }
    val nouvelles = remember { mutableStateListOf<Uri>() }
    var menuCategorie by remember { mutableStateOf(false) }
    var dialogueLien by remember { mutableStateOf(false) }
    var erreurLocale by remember { mutableStateOf<String?>(null) }
    // At most 6 photos in total, existing and new ones together
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(6)) { selection ->
        val place = 6 - photos.size - nouvelles.size
        // The free space is worked out at the moment the picker returns. With 4 photos already
        // present and 3 picked, place is 2, so only the first 2 picks are kept; coerceAtLeast
        // keeps take from receiving a negative count.
        nouvelles.addAll(selection.take(place.coerceAtLeast(0)))
    }
    // Reacts to each new save state: after a Success it calls resetSauvegarde and then closes the
    // form through onFermer.
    LaunchedEffect(sauvegarde) { if (sauvegarde is UiState.Success) { vm.resetSauvegarde(); onFermer() } }
    // Also calls resetSauvegarde when the form leaves composition, whichever way it is closed.
    DisposableEffect(Unit) { onDispose { vm.resetSauvegarde() } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (initial.id.isBlank()) "Ajouter un article" else "Détail vendeur d'un produit", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onFermer) { Icon(Icons.Default.Close, contentDescription = null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        bottomBar = {
            Surface(color = Color.White, shadowElevation = 8.dp) {
                val enregistrer: (Boolean) -> Unit = { brouillon ->
                    erreurLocale = when {
                        nom.isBlank() -> "Le nom du produit est obligatoire."
                        prix.toDoubleOrNull() == null -> "Le prix du produit est invalide."
                        else -> null
                    }
                    if (erreurLocale == null) vm.validerBrouillonProduit(initial, photos, nouvelles, prix, stock, nom, promo, description, devise, variantes, ville, categorie, brouillon)
                }
                Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Both buttons are disabled while a save is loading, so a second tap cannot
                    // start another save.
                    TextButton({ enregistrer(true) }, enabled = sauvegarde !is UiState.Loading, modifier = Modifier.weight(1f)) { Text("Enregistrer en brouillon") }
                    Button({ enregistrer(false) }, enabled = sauvegarde !is UiState.Loading, modifier = Modifier.weight(1f)) { Text(if (initial.id.isBlank()) "Ajouter l'article" else "Enregistrer") }
                }
            }
        }
    ) { inner ->
        Column(Modifier.fillMaxSize().padding(inner).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            CarteBlanche {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Photos du produit", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Removing a photo removes the first equal entry, so if the same link was
                        // added twice, one tap removes only one copy.
                        items(photos) { url -> Vignette(url) { photos.remove(url) } }
                        items(nouvelles) { uri -> Vignette(uri) { nouvelles.remove(uri) } }
                        item {
                            // The tile requests images only; the picker's own limit of 6 does not
                            // include photos already present, so the callback trims the selection
                            // further.
                            Surface({ picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }, Modifier.size(92.dp), shape = RoundedCornerShape(12.dp), color = Color.White, border = androidx.compose.foundation.BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
                                Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                    Icon(Icons.Default.Add, contentDescription = null)
                                    Text("Ajouter des photos", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                    // Opens the link dialog below; whether a link is kept is decided only when its
                    // confirm button is tapped.
                    TextButton({ dialogueLien = true }) { Text("Ou insérer un lien") }
                }
            }
            CarteBlanche {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Informations", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    OutlinedTextField(nom, { nom = it }, label = { Text("Nom du produit") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(description, { description = it }, label = { Text("Description du produit") }, minLines = 3, modifier = Modifier.fillMaxWidth())
                    Box {
                        // The field shows the name of the category whose id matches categorie, or
                        // nothing if the loaded list has no such id. It is disabled so it cannot
                        // be typed into, takes its clicks through the clickable modifier, and uses
                        // overridden colours so it still looks active.
                        OutlinedTextField(categories.firstOrNull { it.id == categorie }?.nom.orEmpty(), {}, enabled = false, label = { Text("Catégorie de l'article") }, trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }, colors = OutlinedTextFieldDefaults.colors(disabledTextColor = MaterialTheme.colorScheme.onSurface, disabledBorderColor = MaterialTheme.colorScheme.outline, disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant), modifier = Modifier.fillMaxWidth().clickable { menuCategorie = true })
                        DropdownMenu(menuCategorie, { menuCategorie = false }) {
                            // Choosing an option stores only the category id and closes the menu.
                            categories.forEach { categorieOption -> DropdownMenuItem({ Text(categorieOption.nom) }, { categorie = categorieOption.id; menuCategorie = false }) }
                        }
                    }
                }
            }
            CarteBlanche {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Prix et stock", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Only digits and dots are kept, so typing "12,5" gives "125". Several
                        // dots can still be entered, and those are caught by the price check when
                        // saving.
                        OutlinedTextField(prix, { prix = it.filter { c -> c.isDigit() || c == '.' } }, label = { Text("Prix du produit") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true, modifier = Modifier.weight(1f))
                        // The currency is free text; nothing in this form limits it to USD or CDF.
                        OutlinedTextField(devise, { devise = it }, label = { Text("USD ou CDF") }, singleLine = true, modifier = Modifier.weight(.6f))
                    }
                    OutlinedTextField(promo, { promo = it.filter { c -> c.isDigit() || c == '.' } }, label = { Text("Prix promotionnel") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal), singleLine = true, modifier = Modifier.fillMaxWidth())
                    // Stock keeps only digits, so it can never hold a sign or a decimal point, but
                    // it can be left empty.
                    OutlinedTextField(stock, { stock = it.filter(Char::isDigit) }, label = { Text("Quantité en stock") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(ville, { ville = it }, label = { Text("Ville / zone de disponibilité") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                }
            }
            CarteBlanche {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("Variantes", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    OutlinedTextField(variantes, { variantes = it }, label = { Text("Une variante par ligne") }, placeholder = { Text("Ex: Taille / S / M / XL") }, minLines = 3, modifier = Modifier.fillMaxWidth())
                }
            }
            // A notice that only new products get, saying the product will be reviewed before it
            // appears in the catalogue.
            if (initial.id.isBlank()) Text("Votre produit sera vérifié par l'équipe Lokalia avant d'apparaître dans le catalogue.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            (erreurLocale ?: (sauvegarde as? UiState.Error)?.message)?.let { ErrorBanner(it) }
            Spacer(Modifier.height(8.dp))
        }
    }
    // The loading dialog is drawn on top of the whole Scaffold for as long as the save state is
    // Loading.
    if (sauvegarde is UiState.Loading) LoadingDialog()
    if (dialogueLien) {
        // Because this remember sits inside the if, the typed link is forgotten whenever the
        // dialog closes, so each opening starts empty.
        var lien by remember { mutableStateOf("") }
        // Confirming adds the trimmed link only if it starts with "http" and fewer than 6 photos
        // are present; in every other case the dialog simply closes and nothing is added.
        AlertDialog(
            onDismissRequest = { dialogueLien = false },
            title = { Text("Insérer un lien") },
            text = { OutlinedTextField(lien, { lien = it }, label = { Text("Lien de l'image") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri)) },
            confirmButton = { TextButton({ if (lien.trim().startsWith("http") && photos.size + nouvelles.size < 6) photos.add(lien.trim()); dialogueLien = false }) { Text("Ajouter") } },
            dismissButton = { TextButton({ dialogueLien = false }) { Text("Annuler") } }
        )
    }
}

/**
 * Draws a 92 dp cropped thumbnail with a round close button in the top-right corner. image is
 * passed straight to AsyncImage, and the form calls it with both String links and picked Uris.
 */
@Composable
internal fun Vignette(image: Any, onRemove: () -> Unit) {
    Box(Modifier.size(92.dp).clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surfaceVariant), contentAlignment = Alignment.TopStart) {
        AsyncImage(image, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // The close button only calls onRemove; removing the image from its list is left to the
        // caller.
        Surface(onRemove, modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(24.dp), shape = RoundedCornerShape(50), color = Color.Black.copy(alpha = .6f)) {
            Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
        }
    }
}
