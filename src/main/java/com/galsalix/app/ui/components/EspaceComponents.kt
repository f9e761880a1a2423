/*
 * Provides the shared Compose building blocks for the app's "espace" screens: a gradient header, a
 * bottom tab bar with count badges, KPI and plain white cards, a tinted status pill, and French
 * labels and colours for four status enums plus a short date formatter. Each status enum gets a
 * pair of extensions: libelle() gives the display text and couleur() the tint, the same two inputs
 * BadgeStatut takes. Three private colours and one date formatter are file-level values read by
 * the functions below.
 */
package com.galsalix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation

import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * These colours complete the theme colours for statuses: ORANGE marks waiting or in-progress
 * states, GRIS finished or hidden ones, and VIOLET is used only for orders in delivery.
 */
private val ORANGE = Color(0xFFB26A00)
private val VIOLET = Color(0xFF6A1B9A)
private val GRIS = Color(0xFF616161)

/**
 * A single formatter is created once and shared by every formatCourt call. The fixed French locale
 * keeps the output the same whatever the device locale is.
 */
private val FORMAT_DATE = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE)

/** Bandeau en dégradé : logo, titre, sous-titre, cloche de notifications, actualisation et déconnexion. */
@Composable
fun EnTeteEspace(
    titre: String,
    sousTitre: String,
    onRafraichir: () -> Unit,
    onLogout: () -> Unit,
) {
    // statusBarsPadding comes after background, so the gradient also paints behind the status bar
    // while the content starts below it. The end padding is only 4dp because the trailing icon
    // buttons already leave space around their 22dp icons.
    Row(
        Modifier
            .fillMaxWidth()
            .background(Brush.horizontalGradient(listOf(BleuFonce, BleuRDC)))
            .statusBarsPadding()
            .padding(start = 16.dp, top = 10.dp, end = 4.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LogoIcone(Modifier.size(34.dp), true)
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column all the width left after the logo and the three
        // trailing controls. A long subtitle is then cut to one line with an ellipsis instead of
        // pushing the buttons off screen.
        Column(Modifier.weight(1f)) {
            Text(titre, color = Color.White, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium)
            Text(sousTitre, color = Color.White.copy(alpha = 0.85f),
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The bell is tinted white to match the refresh and logout icons on the gradient.
        ClocheNotifications(Color.White)
        IconButton(onClick = onRafraichir) {
            Icon(Icons.Default.Refresh, "Actualiser", tint = Color.White,
                modifier = Modifier.size(22.dp))
        }
        IconButton(onClick = onLogout) {
            Icon(Icons.AutoMirrored.Filled.Logout, "Déconnexion", tint = Color.White,
                modifier = Modifier.size(22.dp))
        }
    }
}

/**
 * Draws one navigation item per onglet, and both selection and badges are keyed by list index.
 * actuel and the keys of badges must therefore use the same positions as onglets, and an actuel
 * outside 0 until onglets.size selects no item. The bar keeps no state of its own: onSelect
 * reports the tapped index, and the caller must pass it back as actuel. For badges, a missing key
 * or a count of 0 or less shows a plain icon. A count of 7 shows "7", and 150 shows "99+".
 */
@Composable
fun BarreOnglets(
    onglets: List<Onglet>,
    actuel: Int,
    badges: Map<Int, Int> = emptyMap(),
    onSelect: (Int) -> Unit,
) {
    NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
        onglets.forEachIndexed { index, onglet ->
            NavigationBarItem(
                selected = index == actuel,
                onClick = { onSelect(index) },
                icon = {
                    val n = badges[index] ?: 0
                    if (n > 0) BadgedBox(badge = { Badge { Text(if (n > 99) "99+" else n.toString()) } }) {
                        // Both branches draw the same icon and differ only in the BadgedBox
                        // wrapper, so a tab with nothing pending shows no badge at all.
                        Icon(onglet.icone, onglet.libelle, modifier = Modifier.size(22.dp))
                    } else {
                        Icon(onglet.icone, onglet.libelle, modifier = Modifier.size(22.dp))
                    }
                },
                label = { Text(onglet.libelle, fontSize = 11.sp, maxLines = 1) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = BleuRDC,
                    selectedTextColor = BleuRDC,
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                ),
            )
        }
    }
}

/** Carte KPI compacte (icône + valeur + libellé). Cliquable si onClick fourni. */
@Composable
fun KpiCard(
    titre: String,
    valeur: String,
    icone: ImageVector,
    couleur: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // The content lambda is built once and passed to whichever Card overload applies. The
    // clickable Card and the plain Card are separate functions, so with onClick null the card gets
    // no click handling.
    val contenu: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit = {
        Column(Modifier.padding(14.dp)) {
            // The icon sits on a 36dp circle filled with its own colour at 12% alpha, the same
            // tinting scheme BadgeStatut uses.
            Box(
                Modifier.size(36.dp).clip(CircleShape).background(couleur.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icone, null, Modifier.size(20.dp), tint = couleur)
            }
            Spacer(Modifier.height(10.dp))
            // The value is kept to one line with an ellipsis, while the title may wrap to two
            // lines.
            Text(valeur, style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(titre, style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2)
        }
    }
    val couleurs = CardDefaults.cardColors(containerColor = Color.White)
    if (onClick != null) Card(onClick = onClick, modifier = modifier, colors = couleurs, content = contenu)
    else Card(modifier = modifier, colors = couleurs, content = contenu)
}

/** Carte blanche standard avec contenu. */
@Composable
fun CarteBlanche(
    modifier: Modifier = Modifier,
    contenu: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // fillMaxWidth is chained after the caller's modifier. Children are laid out in a column with
    // 14dp padding and an 8dp gap between each pair.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = contenu)
    }
}

/**
 * Shows texte in couleur over a background of the same colour at 12% alpha. The libelle() and
 * couleur() extensions below provide a matching pair for any of the four statuses.
 */
@Composable
fun BadgeStatut(texte: String, couleur: Color) {
    Surface(shape = MaterialTheme.shapes.small, color = couleur.copy(alpha = 0.12f)) {
        Text(
            texte,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            color = couleur,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

// ---- Libellés / couleurs des statuts ----

fun StatutCommande.libelle(): String = when (this) {
    // The when has no else, so adding a constant to the enum breaks compilation here until it gets
    // a label. EN_ATTENTE is shown to users as "Nouvelle".
    StatutCommande.EN_ATTENTE -> "Nouvelle"
    StatutCommande.CONFIRMEE -> "Confirmée"
    StatutCommande.EN_PREPARATION -> "En préparation"
    StatutCommande.PRETE -> "Prête"
    StatutCommande.EN_LIVRAISON -> "En livraison"
    StatutCommande.LIVREE -> "Livrée"
    StatutCommande.ANNULEE -> "Annulée"
    StatutCommande.REMBOURSEMENT_EN_COURS -> "Remboursement"
    StatutCommande.REMBOURSEE -> "Remboursée"
}

fun StatutCommande.couleur(): Color = when (this) {
    // CONFIRMEE, EN_PREPARATION and PRETE share one colour, and EN_ATTENTE and
    // REMBOURSEMENT_EN_COURS share ORANGE. The colour alone therefore does not tell these states
    // apart, but the label does.
    StatutCommande.EN_ATTENTE -> ORANGE
    StatutCommande.CONFIRMEE,
    StatutCommande.EN_PREPARATION,
    StatutCommande.PRETE -> BleuRDC
    StatutCommande.EN_LIVRAISON -> VIOLET
    StatutCommande.LIVREE -> VertSucces
    StatutCommande.ANNULEE -> RougeRDC
    StatutCommande.REMBOURSEMENT_EN_COURS -> ORANGE
    StatutCommande.REMBOURSEE -> GRIS
}

fun StatutProduit.libelle(): String = when (this) {
    // Products that can be sold are shown as "En ligne", and INACTIF is shown as "Masqué".
    StatutProduit.DISPONIBLE -> "En ligne"
    StatutProduit.RUPTURE -> "Rupture"
    StatutProduit.INACTIF -> "Masqué"
    StatutProduit.EN_ATTENTE_VALIDATION -> "En validation"
    StatutProduit.REFUSE -> "Refusé"
}

fun StatutProduit.couleur(): Color = when (this) {
    StatutProduit.DISPONIBLE -> VertSucces
    StatutProduit.RUPTURE -> ORANGE
    StatutProduit.INACTIF -> GRIS
    StatutProduit.EN_ATTENTE_VALIDATION -> BleuRDC
    StatutProduit.REFUSE -> RougeRDC
}

fun StatutValidation.libelle(): String = when (this) {
    // These labels are full phrases about the shop rather than a bare state word, so a badge built
    // from them reads as a sentence.
    StatutValidation.EN_ATTENTE -> "En attente de validation"
    StatutValidation.APPROUVEE -> "Boutique validée"
    StatutValidation.REFUSEE -> "Boutique refusée"
}

fun StatutValidation.couleur(): Color = when (this) {
    StatutValidation.EN_ATTENTE -> ORANGE
    StatutValidation.APPROUVEE -> VertSucces
    StatutValidation.REFUSEE -> RougeRDC
}

fun StatutPaiement.libelle(): String = when (this) {
    // INITIE is shown as "À encaisser". REMBOURSE shares its text "Remboursée" with the refunded
    // order status, but the two use different colours only where the enums differ.
    StatutPaiement.INITIE -> "À encaisser"
    StatutPaiement.EN_ATTENTE -> "Paiement en attente"
    StatutPaiement.CONFIRME -> "Payée"
    StatutPaiement.ECHEC -> "Paiement échoué"
    StatutPaiement.ANNULE -> "Paiement annulé"
    StatutPaiement.REMBOURSE -> "Remboursée"
}

fun StatutPaiement.couleur(): Color = when (this) {
    // Unlike the other colour mappings, this one ends with else, which gives ORANGE to INITIE and
    // EN_ATTENTE. Any payment status added later also gets ORANGE, with no compile error.
    StatutPaiement.CONFIRME -> VertSucces
    StatutPaiement.ECHEC, StatutPaiement.ANNULE -> RougeRDC
    StatutPaiement.REMBOURSE -> GRIS
    else -> ORANGE
}

/**
 * A null date shows an em dash rather than an empty string. Otherwise the output is a two-digit
 * day and month, a four-digit year and a 24-hour time, e.g. "05/03/2024 14:07".
 */
fun Date?.formatCourt(): String = this?.let { FORMAT_DATE.format(it) } ?: "—"
