/*
 * Renders the client account screen from the ClientViewModel's profile, cart, favourites and
 * catalogue flows, which are collected as Compose state so the screen redraws when any of them
 * changes. Three local states steer it. A non-null web pair replaces the whole screen with
 * EcranWeb until its close callback clears the pair. The verifier flag opens a number-check
 * dialog, and the confirmer flag opens a logout confirmation. Carte, Info and Lien are the
 * building blocks: white cards holding spaced columns, label/value rows, and clickable rows ending
 * in an arrow.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galsalix.app.ui.components.BrandLogo
import com.galsalix.app.ui.components.EcranWeb
import com.galsalix.app.ui.components.SITE_ACM
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import kotlinx.coroutines.launch

@Composable
fun CompteScreen(vm: ClientViewModel, onOnglet: (OngletClient) -> Unit, onLogout: () -> Unit) {
    val profil by vm.profil.collectAsState()
    val panier by vm.panier.collectAsState()
    val favoris by vm.favoris.collectAsState()
    val catalogue by vm.catalogue.collectAsState()
    // These two flags only open and close the logout and number-check dialogs drawn after the
    // Scaffold; the tap handlers below set them to true.
    var confirmer by remember { mutableStateOf(false) }
    var verifier by remember { mutableStateOf(false) }
    // The pair holds the two arguments given to EcranWeb, in order: the page's URL, then its title.
    var web by remember { mutableStateOf<Pair<String, String>?>(null) }
    // The value is copied into a plain val because a delegated var cannot be smart-cast, so
    // page.first and page.second would not compile on web directly.
    val page = web
    if (page != null) {
        EcranWeb(page.first, page.second) { web = null }
        // This early return means neither the Scaffold nor the dialogs are composed while a page
        // is shown. When EcranWeb's close lambda sets web to null, the composable recomposes and
        // the account content comes back.
        return
    }
    // The badge count is the sum of quantities, not the number of cart lines. For example, two
    // lines with quantities 2 and 3 give 5.
    Scaffold(bottomBar = { ClientBottomBar(OngletClient.COMPTE, panier.sumOf { it.quantite }, onOnglet) }) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
        ) {
            // En-tête avec avatar
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(BleuFonce, BleuRDC)))
                    .statusBarsPadding()
                    .padding(20.dp)
            ) {
                BrandLogo(white = true, logoSize = 28.dp, wordmarkSize = 16.sp)
                Spacer(Modifier.height(20.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // firstOrNull yields null for a missing or empty name, and listOfNotNull drops
                    // it. Prenom "marie" with no nom gives "M", and no usable name at all gives
                    // "?".
                    val initiales = listOfNotNull(profil?.prenom?.firstOrNull(), profil?.nom?.firstOrNull())
                        .joinToString("").uppercase().ifEmpty { "?" }
                    Box(
                        Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(Color.White),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(initiales, color = BleuRDC, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                    }
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text("Bonjour,", color = Color.White.copy(alpha = 0.85f))
                        // The headline falls back to "Client" when both names are absent, because
                        // the join then yields an empty string.
                        Text(
                            listOfNotNull(profil?.prenom, profil?.nom).joinToString(" ").ifBlank { "Client" },
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                // When both names are missing the join is empty, and Info displays its dash
                // placeholder instead.
                Info(Icons.Default.Person, "Nom complet", listOfNotNull(profil?.prenom, profil?.nom).joinToString(" "))
                Info(Icons.Default.Phone, "Téléphone", profil?.telephone.orEmpty())
                Info(Icons.Default.LocationOn, "Ville", profil?.ville.orEmpty())
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                Lien(Icons.AutoMirrored.Filled.List, "Mes commandes") { onOnglet(OngletClient.COMMANDES) }
                // Assigning the URL/title pair triggers the early return above on the next
                // recomposition, so the web page takes over the screen.
                Lien(Icons.Default.Share, "Parrainage & bonus") { web = "$SITE_ACM/web/parrainage.html" to "Parrainage & bonus" }
                Lien(Icons.Default.CheckCircle, "Vérifier un numéro") { verifier = true }
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                Text("AIDE ET INFORMATIONS", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // This link and the next open the same page; only the title passed to EcranWeb
                // differs.
                Lien(Icons.Default.LocationOn, "Comment commander") { web = "$SITE_ACM/web/aide.html" to "Comment commander" }
                Lien(Icons.Default.CheckCircle, "Guide d'achat") { web = "$SITE_ACM/web/aide.html" to "Guide d'achat" }
                Lien(Icons.Default.Info, "À propos d'AllCongoMarkets") {
                    web = "https://shop.example/web/vers.html" to "À propos d'AllCongoMarkets"
                }
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                // Both counts are read from the collected flows, so they update live while the
                // screen is open.
                Info(Icons.Default.Favorite, "Favoris", favoris.size.toString())
                Info(Icons.Default.ShoppingCart, "Produits au catalogue", catalogue.produits.size.toString())
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                Text("AllCongoMarkets", fontWeight = FontWeight.Bold)
                Text(
                    "Achetez et vendez partout au Congo.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            Spacer(Modifier.height(12.dp))
            Carte {
                // The tap only raises the confirmation dialog; onLogout runs solely from that
                // dialog's confirm button.
                Lien(Icons.AutoMirrored.Filled.ExitToApp, "Se déconnecter", couleur = MaterialTheme.colorScheme.error) { confirmer = true }
            }

            Text(
                "AllCongoMarkets",
                Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
    // numero and resultat are remembered inside this branch, so they are discarded when the dialog
    // closes and start empty each time it reopens.
    if (verifier) {
        var numero by remember { mutableStateOf("") }
        var resultat by remember { mutableStateOf<String?>(null) }
        val portee = rememberCoroutineScope()
        // Each tap of "Vérifier" launches a coroutine in a scope tied to this composition. It
        // wraps the current text in a fresh state, hands it to verifierNumeroCertificat together
        // with a new holder r, and then copies r's value into resultat once the call returns. The
        // dialog stays open, so further checks can be run.
        AlertDialog(
            onDismissRequest = { verifier = false },
            confirmButton = {
                Button(onClick = { portee.launch { val r = mutableStateOf(""); verifierNumeroCertificat(vm, mutableStateOf(numero), r); resultat = r.value } }) { Text("Vérifier") }
            },
            dismissButton = { TextButton(onClick = { verifier = false }) { Text("Fermer") } },
            title = { Text("Vérifier un numéro") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        numero,
                        { numero = it },
                        label = { Text("Numéro") },
                        singleLine = true
                    )
                    // The result line appears only after the first check, since resultat starts as
                    // null.
                    resultat?.let { Text(it) }
                }
            }
        )
    }
    // The confirm button clears the flag before calling onLogout, so the dialog is already
    // dismissed whatever the caller does next.
    if (confirmer) {
        AlertDialog(
            onDismissRequest = { confirmer = false },
            confirmButton = {
                TextButton(onClick = { confirmer = false; onLogout() }) { Text("Déconnexion") }
            },
            dismissButton = { TextButton(onClick = { confirmer = false }) { Text("Annuler") } },
            title = { Text("Se déconnecter") },
            text = { Text("Voulez-vous vous déconnecter de votre compte ?") }
        )
    }
}

// ---- Composants ----
@Composable
private fun Carte(contenu: @Composable ColumnScope.() -> Unit) {
    // The ColumnScope receiver lets callers use column-scoped modifiers in their content. Children
    // are placed 12 dp apart inside 16 dp of padding, and the card spans the width minus 12 dp per
    // side.
    Card(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { contenu() }
    }
}

@Composable
private fun Info(icone: ImageVector, label: String, valeur: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icone, null, Modifier.size(20.dp), tint = BleuRDC)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A blank value, such as a missing phone number that orEmpty turned into "", is shown
            // as an em dash so the row never looks empty.
            Text(valeur.ifBlank { "—" })
        }
    }
}

/**
 * Color.Unspecified is the default colour, so the text inherits the surrounding content colour
 * while the leading icon falls back to BleuRDC. Passing a colour, as the logout row does with the
 * error colour, tints both.
 */
@Composable
internal fun Lien(icone: ImageVector, texte: String, couleur: Color = Color.Unspecified, action: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = action)
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icone, null, tint = if (couleur == Color.Unspecified) BleuRDC else couleur)
        Spacer(Modifier.width(12.dp))
        // The weight makes the label fill the remaining width, which pushes the arrow icon to the
        // row's end edge.
        Text(texte, Modifier.weight(1f), color = couleur, fontWeight = FontWeight.Medium)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
