/*
 * Builds home-screen pieces in Compose: a carousel that scrolls by itself over a fixed list of
 * four promotional banners, a carousel over ads passed in by the caller, a row of four reassurance
 * badges, and a round category chip. Both carousels draw each page through the private
 * CarteBanniere, which renders a Banniere value as a gradient card. The ad carousel builds a
 * Banniere from each Publicite as it draws the page. Only CarrouselBannieres keeps running state:
 * one pager state read by its pager, its auto-scroll effect and its page dots.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.ui.components.LogoIcone
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.BleuClair
import com.galsalix.app.ui.theme.RougeClair
import com.galsalix.app.ui.theme.VertSucces
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

// ───────── Carrousel de bannières publicitaires ─────────

private val BANNIERES = listOf(
    Banniere("AllCongoMarkets", "Tout le Congo,\nun seul marché", "Des milliers d'articles près de chez vous", listOf(BleuRDC, BleuFonce), null),
    Banniere("Bons plans", "Les meilleurs prix\ndes vendeurs locaux", "Comparez et commandez en quelques secondes", listOf(RougeRDC, Color(0xFF7F0A15)), Icons.Filled.ShoppingCart),
    Banniere("Livraison", "Livré partout\nen RDC", "Kinshasa · Lubumbashi · Kolwezi · Goma", listOf(Color(0xFF0D1B3E), BleuRDC), Icons.Filled.LocationOn),
    Banniere("Paiement", "Payez comme\nvous voulez", "M-Pesa · Orange Money · Airtel · Cash", listOf(BleuFonce, RougeRDC), Icons.Filled.Lock)
)

/**
 * Shows BANNIERES in a 170 dp pager with a row of page dots under it. The page count comes from
 * the list, so adding or removing an entry needs no other change. The first entry has a null icon,
 * so CarteBanniere shows the app logo for it.
 */
@Composable
fun CarrouselBannieres(modifier: Modifier = Modifier) {
    val etatPager = rememberPagerState(pageCount = { BANNIERES.size })
    // Défilement automatique toutes les 4.5 s, en continu
    LaunchedEffect(etatPager) {
        // The effect is keyed on the pager state, so it starts once and is cancelled when the
        // carousel leaves composition. If that cancellation lands during the animation, the
        // swallowed exception does not keep the loop alive, because the next delay throws at once
        // on the cancelled coroutine.
        while (true) {
            delay(4500)
            // Skips this tick while the user is dragging or a fling is still settling, so the
            // auto-advance never fights a touch. The next attempt comes 4.5 s later.
            if (!etatPager.isScrollInProgress) {
                // Wraps from the last page back to the first: with four banners, page 3 gives (3 +
                // 1) % 4 = 0.
                val prochain = (etatPager.currentPage + 1) % BANNIERES.size
                // A drag that starts mid-animation cancels it; the loop goes on.
                try { etatPager.animateScrollToPage(prochain) } catch (e: CancellationException) {}
            }
        }
    }
    Column(modifier = modifier) {
        HorizontalPager(
            state = etatPager,
            modifier = Modifier
                .fillMaxWidth()
                .height(170.dp),
            pageSpacing = 12.dp
        ) { page ->
            CarteBanniere(BANNIERES[page])
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // Draws one dot per banner. The dot for currentPage is stretched to 18 dp and turned
            // red. Clipping a 6 dp-high box to CircleShape rounds its ends into a pill. The dots
            // read the same state as the pager, so they follow both swipes and the auto-scroll.
            repeat(BANNIERES.size) { index ->
                val actif = index == etatPager.currentPage
                Box(
                    modifier = Modifier
                        .padding(horizontal = 3.dp)
                        .height(6.dp)
                        .width(if (actif) 18.dp else 6.dp)
                        .clip(CircleShape)
                        .background(if (actif) RougeRDC else Color(0xFFC9D1DE))
                )
            }
        }
    }
}

/** Carrousel des publicités actives (ClientViewModel.pubs) ; un appui ouvre la boutique annoncée. */
@Composable
fun AdBannerCarousel(pubs: List<Publicite>, onBoutique: (String) -> Unit) {
    // The page count follows pubs.size. With an empty list the pager has no pages and only keeps
    // its 170 dp height. Unlike CarrouselBannieres, it has no auto-scroll and no dots.
    val etatPager = rememberPagerState(pageCount = { pubs.size })
    HorizontalPager(
        state = etatPager,
        modifier = Modifier
            .fillMaxWidth()
            .height(170.dp),
        pageSpacing = 12.dp
    ) { page ->
        val pub = pubs[page]
        // The whole card is the tap target and reports that ad's boutiqueId. Every ad gets the
        // same BleuFonce-to-BleuRDC gradient and cart icon, so only the three texts differ between
        // pages.
        Box(Modifier.clickable { onBoutique(pub.boutiqueId) }) {
            CarteBanniere(Banniere(pub.boutiqueNom, pub.titre, pub.texte,
                listOf(BleuFonce, BleuRDC), Icons.Filled.ShoppingCart))
        }
    }
}

/**
 * Fills its parent, which is each 170 dp pager page, with a rounded gradient card. Decorative
 * circles sit behind a text column on the left and a 92 dp round icon slot on the right. The 18 dp
 * corner radius is reused as inner padding, so the text stays clear of the curved corners.
 */
@Composable
private fun CarteBanniere(banniere: Banniere) {
    val bord = 18.dp
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(bord))
            .background(Brush.linearGradient(banniere.couleurs))
    ) {
        // Motifs graphiques en fond (cercles translucides)
        Canvas(modifier = Modifier.matchParentSize()) {
            // Circle sizes and centres are fractions of the card size, so they scale with any
            // width. On a 170 dp card this circle has a 153 dp radius centred on the top edge near
            // the right side. The clip on the parent Box cuts away everything that spills outside
            // the card.
            drawCircle(
                color = Color.White.copy(alpha = 0.08f),
                radius = size.height * 0.9f,
                center = Offset(size.width * 0.95f, 0f)
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.06f),
                radius = size.height * 0.55f,
                center = Offset(size.width * 0.75f, size.height * 1.1f)
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.10f),
                radius = size.height * 0.08f,
                center = Offset(size.width * 0.55f, size.height * 0.18f)
            )
        }
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(bord),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the text whatever width the 92 dp circle leaves, so a long title
            // wraps instead of pushing the circle off the card.
            Column(modifier = Modifier.weight(1f)) {
                Surface(
                    shape = RoundedCornerShape(50),
                    color = Color.White.copy(alpha = 0.18f)
                ) {
                    // The badge is upper-cased at display time, so list entries and ad shop names
                    // can be given in normal case.
                    Text(
                        text = banniere.badge.uppercase(),
                        color = Color.White,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp)
                    )
                }
                Spacer(Modifier.height(8.dp))
                Text(
                    text = banniere.titre,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 25.sp
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = banniere.sousTitre,
                    color = Color.White.copy(alpha = 0.88f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Box(
                modifier = Modifier
                    .size(92.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                // A null icon shows the LogoIcone logo at 66 dp; any vector is tinted white at 48
                // dp.
                if (banniere.icone == null) {
                    LogoIcone(Modifier.size(66.dp))
                } else {
                    Icon(
                        imageVector = banniere.icone,
                        contentDescription = null,
                        tint = Color.White,
                        modifier = Modifier.size(48.dp)
                    )
                }
            }
        }
    }
}

// ───────── Bandeau de confiance (4 points forts) ─────────

@Composable
fun BandeauConfiance() {
    // Each pair holds an icon and a label. Each label has one \n, which forces two lines, so the
    // four columns keep matching heights. The 13 sp line height keeps both lines compact.
    val points = listOf(
        Icons.Filled.Lock to "Paiement\nsécurisé",
        Icons.Filled.LocationOn to "Livraison\nen RDC",
        Icons.Filled.CheckCircle to "Produits\nvalidés",
        Icons.Filled.Phone to "Mobile\nMoney"
    )
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each pair is destructured here, and SpaceEvenly spreads the four columns across the
            // card width.
            points.forEach { (icone, libelle) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primaryContainer),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(icone, contentDescription = null, tint = BleuRDC, modifier = Modifier.size(20.dp))
                    }
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = libelle,
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                        lineHeight = 13.sp
                    )
                }
            }
        }
    }
}

// ───────── Pastille de catégorie (icône colorée + libellé) ─────────

/** Fond et couleur d'icône associés à chaque catégorie (cycle selon l'index). */
private val COULEURS_CATEGORIES = listOf(
    BleuClair to BleuRDC,
    RougeClair to RougeRDC,
    Color(0xFFFFF7D6) to Color(0xFF9A7B00),
    Color(0xFFE7F6EE) to VertSucces
)

/**
 * Renders one chip 72 dp wide. A null categorie stands for the "Tout" entry with a star icon. A
 * selected chip switches to a BleuRDC circle, a white glyph and a bold BleuRDC label.
 */
@Composable
fun PastilleCategorie(
    categorie: Categorie?,
    index: Int,
    selectionnee: Boolean,
    onClick: () -> Unit
) {
    // The palette cycles every four chips: index 5 gives 5 % 4 = 1, the RougeClair background with
    // a RougeRDC glyph. index must not be negative, because Kotlin's % keeps the sign of the left
    // operand.
    val (fond, couleurTexte) = COULEURS_CATEGORIES[index % COULEURS_CATEGORIES.size]
    Column(
        modifier = Modifier
            .width(72.dp)
            .clip(RoundedCornerShape(12.dp))
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only the 58 dp circle is clickable, through the Surface onClick; the label under it does
        // not react to taps.
        Surface(
            modifier = Modifier.size(58.dp),
            shape = CircleShape,
            color = if (selectionnee) BleuRDC else fond,
            onClick = onClick
        ) {
            Box(contentAlignment = Alignment.Center) {
                // There are three glyph cases. A star shows when there is no category. The icone
                // string itself shows when it is non-blank and at most four characters long;
                // lengths count UTF-16 units, so one emoji can count as two. Otherwise the first
                // letter of nom shows, upper-cased. The icone text gets no explicit colour, so it
                // does not turn white on selection.
                if (categorie == null) {
                    Icon(
                        Icons.Filled.Star,
                        contentDescription = null,
                        tint = if (selectionnee) Color.White else couleurTexte
                    )
                } else if (categorie.icone.isNotBlank() && categorie.icone.length <= 4) {
                    Text(categorie.icone, fontSize = 24.sp)
                } else {
                    // An empty nom gives an empty glyph, since take(1) returns an empty string in
                    // that case.
                    Text(
                        text = categorie.nom.take(1).uppercase(),
                        color = if (selectionnee) Color.White else couleurTexte,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        Spacer(Modifier.height(4.dp))
        // maxLines = 1 keeps every chip the same height within the 72 dp width; longer names are
        // cut to a single line.
        Text(
            text = categorie?.nom ?: "Tout",
            maxLines = 1,
            fontWeight = if (selectionnee) FontWeight.Bold else FontWeight.Normal,
            color = if (selectionnee) BleuRDC else MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
