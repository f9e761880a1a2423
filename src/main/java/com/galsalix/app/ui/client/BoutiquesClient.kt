/*
 * Client-side Compose screens for browsing sellers: a list of shops filtered by seller type, one
 * shop's page with its products, and the client's chat list. The two shop screens collect a state
 * from ClientViewModel, start its loading from a LaunchedEffect, and render by UiState: Error
 * shows EmptyState, Success shows content, and any other state shows a spinner. They do not
 * navigate themselves; they hand shop, product or conversation ids to the callbacks they receive.
 * LogoBoutique is shared by both shop screens, and ClientMessagesScreen wraps ListeConversations
 * with the client's top and bottom bars.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.galsalix.app.core.UiState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.chat.ListeConversations
import com.galsalix.app.ui.chat.MessagerieViewModel
import com.galsalix.app.ui.components.EmptyState
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.BleuClair

/**
 * Round shop avatar used at 56dp in the list and 72dp on the shop page, always clipped to a circle
 * over the BleuRDC background.
 */
@Composable
fun LogoBoutique(b: Boutique, size: Dp) {
 Box(Modifier.size(size).clip(CircleShape).background(BleuRDC), contentAlignment = Alignment.Center) {
 // isNotBlank means an empty or whitespace-only logo falls back to the seller type's emoji, so an
 // unset logo never starts an image load.
 if (b.logo.isNotBlank()) AsyncImage(b.logo, b.nom, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
 else Text(b.typeVendeur.emoji, style = MaterialTheme.typography.titleLarge)
 }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagasinsScreen(vm: ClientViewModel, typeInitial: TypeVendeur?, onBoutique: (String) -> Unit, onBack: () -> Unit) {
 // Seeded once from the typeInitial argument. Because remember has no key, a later change to
 // typeInitial does not reset the chip the user picked.
 var type by remember { mutableStateOf(typeInitial) }
 // Recomposes whenever vm.magasins emits; its value picks the branch of the when below.
 val etat by vm.magasins.collectAsState()
 // Keyed on type, so the effect runs once with typeInitial and again after each chip tap. Each new
 // run cancels the previous effect before calling chargerMagasins with the new filter.
 LaunchedEffect(type) { vm.chargerMagasins(type) }
 // "Service" appears only while the CABINET (services) filter is selected. "Tout" and every other
 // type show "Magasins".
 Scaffold(topBar = { TopAppBar({ Text(if (type == TypeVendeur.CABINET) "Service" else "Magasins") }, navigationIcon = { IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)) }) { p ->
 Column(Modifier.fillMaxSize().padding(p)) {
 // One "Tout" chip followed by one chip per TypeVendeur entry, in enum order; exactly one chip is
 // selected at a time because each compares against the single type value.
 LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
 // A null type means every category
 item { FilterChip(type == null, { type = null }, label = { Text("Tout") }) }
 // Selecting a chip only changes type; the reload comes from the LaunchedEffect keyed on it.
 items(TypeVendeur.entries.toList()) { FilterChip(type == it, { type = it }, label = { Text(it.libelle) }) }
 }
 // The retry button on Error reloads with the filter currently selected, not typeInitial. An empty
 // Success list shows its own empty state rather than an empty LazyColumn.
 when (val data = etat) {
 is UiState.Error -> EmptyState("Erreur", data.message, "Réessayer") { vm.chargerMagasins(type) }
 is UiState.Success -> if (data.data.isEmpty()) EmptyState("Aucun magasin", "Aucun magasin validé dans cette catégorie pour le moment.") else LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
  // Keys by shop id so rows keep identity across reloads; LazyColumn throws if two shops share an
  // id.
  items(data.data, key = { it.id }) { b ->
  Card({ onBoutique(b.id) }, Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
  Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
  // Text column gets weight(1f), so it takes all width left after the fixed 56dp logo and the 10dp
  // gap.
  LogoBoutique(b, 56.dp)
  Column(Modifier.weight(1f)) { Text(b.nom, fontWeight = FontWeight.Bold); Text(b.ville + " · " + b.typeVendeur.libelle, color = Color.Gray, style = MaterialTheme.typography.bodySmall); Text(b.description, maxLines = 2, style = MaterialTheme.typography.bodySmall) }
  }
  }
 }
 }
 else -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
 }
 }
 }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoutiquePageScreen(vm: ClientViewModel, boutiqueId: String, onProduit: (String) -> Unit, onChat: (String) -> Unit, onBack: () -> Unit) {
 // Shows whatever vm.pageBoutique holds, which may still be the previously opened shop until
 // ouvrirBoutique's result replaces it.
 val etat by vm.pageBoutique.collectAsState()
 // The host returned here is the one wired into Scaffold's snackbarHost below, so its snackbars
 // appear on this screen.
 val snackbarHostState = rememberMessageSnackbar(vm)
 // Keyed on boutiqueId, so recomposition does not reload the shop; opening a different id does.
 LaunchedEffect(boutiqueId) { vm.ouvrirBoutique(boutiqueId) }
 Scaffold(topBar = { TopAppBar({ Text("Boutique") }, navigationIcon = { IconButton(onBack) { Icon(Icons.Default.ArrowBack, null) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)) }, snackbarHost = { SnackbarHost(snackbarHostState) }) { p ->
 when (val data = etat) {
 is UiState.Error -> Box(Modifier.padding(p)) { EmptyState("Boutique indisponible", data.message, "Retour", onBack) }
 is UiState.Success -> {
  // The success value destructures into the shop and its product list; both come from the same
  // state, so header and products always match.
  val (b, produits) = data.data
  // Adaptive(158.dp) fits as many columns as allow at least 158dp each. On a 360dp screen, 336dp
  // remain after padding, and (336 + 10) / (158 + 10) gives 2 columns.
  LazyVerticalGrid(GridCells.Adaptive(158.dp), Modifier.fillMaxSize().padding(p), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
   // maxLineSpan makes the header card fill the whole row whatever the column count.
   item(span = { GridItemSpan(maxLineSpan) }) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
     Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
      LogoBoutique(b, 72.dp)
      // Chat opens the client-shop conversation (contacterVendeur), as the product page does.
      Column(Modifier.weight(1f)) { Text(b.nom, fontWeight = FontWeight.Bold); Text(b.ville + " · " + b.typeVendeur.libelle, color = Color.Gray, style = MaterialTheme.typography.bodySmall); Text(b.description); OutlinedButton({ vm.contacterVendeur(b.id, "", onChat) }, Modifier.padding(top = 8.dp)) { Icon(Icons.Default.Chat, null); Text("Chat") } }
     }
    }
   }
   if (b.videos.isNotEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { Text("Vidéos", fontWeight = FontWeight.SemiBold) }
   // Shown even when the list is empty, so the header reads "Produits (0)" above the empty state.
   item(span = { GridItemSpan(maxLineSpan) }) { Text("Produits (${produits.size})", fontWeight = FontWeight.SemiBold) }
   if (produits.isEmpty()) item(span = { GridItemSpan(maxLineSpan) }) { EmptyState("Aucun produit", "Cette boutique n'a pas encore publié de produit validé.") }
   // Product cards are the only items that take one cell each; every other item spans the full
   // row.
   items(produits, key = { it.id }) { produit ->
    Card({ onProduit(produit.id) }, colors = CardDefaults.cardColors(containerColor = Color.White)) {
     Column {
      val photo = produit.photos.firstOrNull()
      // The placeholder keeps the same 108dp height as a photo, so cards with and without images
      // line up in a row.
      if (photo == null) Box(Modifier.fillMaxWidth().height(108.dp).background(BleuClair), Alignment.Center) { Text(b.typeVendeur.emoji, style = MaterialTheme.typography.headlineMedium) } else AsyncImage(photo, produit.nom, Modifier.fillMaxWidth().height(108.dp), contentScale = ContentScale.Crop)
      // Price shown is prixActuel in the product's own devise; the Panier button hands the whole
      // product to vm.ajouter.
      Column(Modifier.padding(8.dp)) { Text(produit.nom, fontWeight = FontWeight.SemiBold, maxLines = 2); Text(formatPrix(produit.prixActuel, produit.devise), color = BleuFonce, fontWeight = FontWeight.Bold); Button({ vm.ajouter(produit) }, Modifier.fillMaxWidth()) { Text("Panier") } }
     }
    }
   }
  }
 }
 else -> Box(Modifier.fillMaxSize().padding(p), Alignment.Center) { CircularProgressIndicator() }
 }
 }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientMessagesScreen(vm: ClientViewModel, mvm: MessagerieViewModel, onOuvrir: (String) -> Unit, onOnglet: (OngletClient) -> Unit) {
 // Collected only to feed the bottom bar's badge.
 val panier by vm.panier.collectAsState()
 // The badge counts units, not lines: two lines with quantite 3 and 1 give 4, and an empty cart
 // gives 0.
 Scaffold(topBar = { TopAppBar({ Text("Chats") }, colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)) }, bottomBar = { ClientBottomBar(OngletClient.MESSAGES, panier.sumOf { it.quantite }, onOnglet) }) { p ->
  ListeConversations(mvm, { onOuvrir(it.id) }, Modifier.padding(p))
 }
}
