/*
 * Builds the administrator area as a Compose screen: a scaffold with a header, a six-tab bottom
 * bar and a body that switches on the selected tab index. All data comes from one AdminViewModel
 * whose flows are collected as state, so any emission recomposes the screen. The dashboard is
 * handed the same instance and collects some of those flows again itself. Tab changes travel
 * upward through onOnglet callbacks into the single onglet variable. One-off messages from the
 * view model are shown in a snackbar and then acknowledged with messageVu.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.ui.components.BarreOnglets
import com.galsalix.app.ui.components.EnTeteEspace
import com.galsalix.app.ui.components.KpiCard
import com.galsalix.app.ui.components.Onglet
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.VertSucces

/**
 * The order of these tabs fixes their indices: 0 home, 1 validation, 2 orders, 3 payments, 4
 * management, 5 Pro. The `when` below, the badge keys and every `onOnglet(n)` call rely on these numbers,
 * so reordering the list means updating all of them.
 */
private val ONGLETS_ADMIN = listOf(
    Onglet("Accueil", Icons.Filled.Home),
    Onglet("Validation", Icons.Filled.CheckCircle),
    Onglet("Commandes", Icons.AutoMirrored.Filled.List),
    Onglet("Paiements", Icons.Filled.Lock),
    Onglet("Gestion", Icons.Filled.Settings),
    Onglet("Pro", Icons.Filled.Star),
)

/** Espace Admin : tableau de bord, validation, commandes, paiements, gestion plateforme. */
@Composable
fun AdminScreen(onLogout: () -> Unit) {
    // The factory builds the view model once per owner, so recompositions and the dashboard
    // composable all work with the same instance and its flows.
    val vm: AdminViewModel = viewModel(factory = AdminViewModel.Factory)
    val stats by vm.stats.collectAsState()
    val boutiques by vm.boutiquesEnAttente.collectAsState()
    val produits by vm.produitsEnAttente.collectAsState()
    val commandes by vm.commandes.collectAsState()
    val paiements by vm.paiements.collectAsState()
    val chargement by vm.chargement.collectAsState()
    val message by vm.message.collectAsState()
    // rememberSaveable keeps the selected tab index across configuration changes and saved-state
    // recreation; the screen starts on the home tab (0).
    var onglet by rememberSaveable { mutableIntStateOf(0) }
    val snackbar = remember { SnackbarHostState() }

    // The effect is keyed on the message, so each new value restarts it; if the message changes
    // while a snackbar is showing, the running coroutine is cancelled before messageVu runs for
    // the old message.
    LaunchedEffect(message) {
        message?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so messageVu is
            // only reached after the message has been on screen.
            snackbar.showSnackbar(it)
            vm.messageVu()
        }
    }

    // Badge counts keyed by tab index: validation sums pending shops and products (2 shops + 3
    // products gives 5), orders counts only EN_ATTENTE entries, and payments counts the whole
    // list; tabs 0, 4 and 5 have no entry.
    val badges = mapOf(
        1 to (boutiques.size + produits.size),
        2 to commandes.count { it.statutCommande == StatutCommande.EN_ATTENTE },
        3 to paiements.size,
    )

    Scaffold(
        topBar = {
            EnTeteEspace(
                titre = "Administration",
                sousTitre = "AllCongoMarkets — tableau de bord",
                onRafraichir = vm::rafraichir,
                onLogout = onLogout,
            )
        },
        bottomBar = {
            BarreOnglets(ONGLETS_ADMIN, onglet, badges) { onglet = it }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The progress bar sits above the tab content rather than replacing it, so the current
            // data stays visible while loading.
            if (chargement) LinearProgressIndicator(Modifier.fillMaxWidth(), color = RougeRDC)
            // Index 4 and any index not listed here fall through to else and show GestionAdmin.
            when (onglet) {
                0 -> TableauDeBordAdmin(vm, onOnglet = { onglet = it })
                1 -> ValidationsAdmin(vm)
                2 -> CommandesAdmin(vm)
                3 -> PaiementsAdmin(vm)
                // Only the Pro tab is wrapped here in a scrolling, padded column; the other tab
                // composables receive the view model and handle their own layout.
                5 -> Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp)) { SectionProAdmin() }
                else -> GestionAdmin(vm)
            }
        }
    }
}

/**
 * Dashboard tab: reads stats and orders from the shared view model and reports card taps as tab
 * indices through onOnglet, which the caller turns into a tab switch.
 */
@Composable
private fun TableauDeBordAdmin(vm: AdminViewModel, onOnglet: (Int) -> Unit) {
    val s by vm.stats.collectAsState()
    val commandes by vm.commandes.collectAsState()

    // CA livré par devise : chaque devise est affichée séparément, sans conversion.
    val livrees = commandes.filter { it.statutCommande == StatutCommande.LIVREE }
    // groupBy keeps currencies in order of first appearance, so delivered orders of 10 USD, 2000
    // CDF and 5 USD produce formatPrix(15.0, "USD") · formatPrix(2000.0, "CDF").
    val caParDevise = livrees.groupBy { it.devise }.mapValues { (_, list) -> list.sumOf { it.montantTotal } }
    // With no delivered orders the map is empty and the card shows a zero amount in USD instead of
    // an empty value.
    val caTexte = if (caParDevise.isEmpty()) formatPrix(0.0, "USD")
        else caParDevise.entries.joinToString(" · ") { (devise, montant) -> formatPrix(montant, devise) }

    // Each item holds either a heading or one row of cards; contentPadding and spacedBy give 12 dp
    // around the list and 10 dp between items.
    LazyColumn(
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Text(
                "Indicateurs économiques",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item {
            // Every card in a row gets weight 1f, so the cards split the width equally: halves in
            // two-card rows, thirds in the three-card row.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                KpiCard(
                    titre = "Volume livré",
                    valeur = caTexte,
                    icone = Icons.Filled.Star,
                    couleur = VertSucces,
                    modifier = Modifier.weight(1f),
                )
                // Shows the count from stats, not the size of the orders list used for the
                // delivered volume; tapping opens the orders tab (2).
                KpiCard(
                    titre = "Commandes",
                    valeur = s.commandes.toString(),
                    icone = Icons.AutoMirrored.Filled.List,
                    couleur = BleuRDC,
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(2) },
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Tapping opens the management tab (4), which the screen reaches through its else
                // branch.
                KpiCard(
                    titre = "Utilisateurs",
                    valeur = s.utilisateurs.toString(),
                    icone = Icons.Filled.Person,
                    couleur = BleuRDC,
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(4) },
                )
                // The shops and online-products cards have no onClick, so they only display their
                // counts.
                KpiCard(
                    titre = "Boutiques",
                    valeur = s.boutiques.toString(),
                    icone = Icons.Filled.Home,
                    couleur = BleuRDC,
                    modifier = Modifier.weight(1f),
                )
                KpiCard(
                    titre = "Produits en ligne",
                    valeur = s.produitsEnLigne.toString(),
                    icone = Icons.Filled.ShoppingCart,
                    couleur = VertSucces,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        item {
            Text("À traiter", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Both pending-validation cards lead to the validation tab (1); their counts come
                // from stats, while that tab's badge is computed from the pending lists.
                KpiCard(
                    titre = "Boutiques à valider",
                    valeur = s.boutiquesEnAttente.toString(),
                    icone = Icons.Filled.Warning,
                    couleur = Color(0xFFB26A00),
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(1) },
                )
                KpiCard(
                    titre = "Produits à valider",
                    valeur = s.produitsEnAttente.toString(),
                    icone = Icons.Filled.Warning,
                    couleur = Color(0xFFB26A00),
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(1) },
                )
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // This pending-orders count is stats.commandesEnAttente, whereas the orders tab
                // badge counts EN_ATTENTE entries in the orders list itself.
                KpiCard(
                    titre = "Nouvelles commandes",
                    valeur = s.commandesEnAttente.toString(),
                    icone = Icons.AutoMirrored.Filled.List,
                    couleur = RougeRDC,
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(2) },
                )
                // Tapping opens the payments tab (3).
                KpiCard(
                    titre = "Paiements à confirmer",
                    valeur = s.paiementsEnAttente.toString(),
                    icone = Icons.Filled.Lock,
                    couleur = RougeRDC,
                    modifier = Modifier.weight(1f),
                    onClick = { onOnglet(3) },
                )
            }
        }
        // Adds 8 dp after the last row on top of the 12 dp content padding, so the final cards are
        // not flush with the bottom edge.
        item {
            Spacer(Modifier.height(8.dp))
        }
    }
}
