/*
 * Builds the seller's Pro screen as one scrolling column of four cards: plans, videos, advertising
 * and API key. The bank details, plan requests, ad requests and current key come from
 * VendeurProViewModel flows, while everything the seller types lives in local Compose state. Each
 * button passes the current field values to a single view-model call and does nothing else on
 * screen. The displayed amounts are not stored anywhere; they are recomputed from the digit-only
 * fields on every recomposition.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.PRIX_PUB_PAR_JOUR
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.formatCourt
import com.galsalix.app.ui.theme.BleuFonce

/**
 * Espace Pro du vendeur, jumeau de SectionProAdmin : forfaits payés par virement (coordonnées
 * bancaires affichées), liens vidéo, demande de publicité et clé API. The messages go to the
 * home screen's snackbar; apresVideos reloads the shop once its videos are saved.
 */
@Composable
fun SectionProVendeur(vm: VendeurProViewModel, boutique: Boutique, apresVideos: () -> Unit) {
    // collectAsState subscribes to each view-model flow, so a new bank detail, request or key
    // redraws the screen without a reload.
    val banque by vm.banque.collectAsState()
    val abonnements by vm.abonnements.collectAsState()
    val pubs by vm.pubs.collectAsState()
    val cle by vm.cle.collectAsState()
    // Holds at most one plan, so only one plan card is expanded at a time; null keeps every card
    // collapsed.
    var choisi by remember { mutableStateOf<Forfait?>(null) }
    var mois by remember { mutableStateOf("1") }
    var reference by remember { mutableStateOf("") }
    // Keyed on boutique.videos, so the text is rebuilt from the saved list, one link per line,
    // whenever the shop is reloaded with different videos. Unsaved edits are discarded when that
    // happens.
    var videos by remember(boutique.videos) { mutableStateOf(boutique.videos.joinToString("\n")) }
    var titrePub by remember { mutableStateOf("") }
    var textePub by remember { mutableStateOf("") }
    var joursPub by remember { mutableStateOf("7") }
    var referencePub by remember { mutableStateOf("") }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // --- Forfaits ---
        Text("Mon forfait : ${boutique.forfait.libelle}", fontWeight = FontWeight.Bold)
        // The expiry line appears only when the shop has a forfaitExpireLe date.
        boutique.forfaitExpireLe?.let { Text("Valable jusqu'au ${it.formatCourt()}", style = MaterialTheme.typography.bodySmall) }
        CarteBlanche {
            Text("🏦 Payer par virement", fontWeight = FontWeight.Bold)
            Text("Banque : ${banque.banque}")
            Text("Titulaire : ${banque.titulaire}")
            Text("Compte : ${banque.numeroCompte}")
            Text("SWIFT / BIC : ${banque.swift}")
            Text("Indiquez la référence de votre virement dans la demande.", style = MaterialTheme.typography.labelSmall)
        }
        // GRATUIT gets no card, so only paid plans can be requested here.
        Forfait.entries.filter { it != Forfait.GRATUIT }.forEach { f ->
            CarteBlanche {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(f.libelle, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text("${f.prixMensuel} $ / mois", color = BleuFonce, fontWeight = FontWeight.ExtraBold)
                }
                f.avantages.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                if (choisi == f) {
                    // Only digits are kept as the seller types, so "1a2" becomes "12" and
                    // toIntOrNull fails only when the field is empty.
                    OutlinedTextField(mois, { mois = it.filter(Char::isDigit) }, label = { Text("Nombre de mois") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(reference, { reference = it }, label = { Text("Référence du virement") },
                        singleLine = true, modifier = Modifier.fillMaxWidth())
                    // The amount is the monthly price times the typed months; for example, 20 $ a
                    // month with "3" gives 60 $, and an empty field shows 0 $.
                    Text("Montant : ${f.prixMensuel * (mois.toIntOrNull() ?: 0)} $", fontWeight = FontWeight.SemiBold)
                    // An empty month field is sent as 1 month, not 0.
                    Button({ vm.abonner(boutique, f, mois.toIntOrNull() ?: 1, reference) }, Modifier.fillMaxWidth()) {
                        Text("Envoyer la demande")
                    }
                } else {
                    // Choosing a plan clears the transfer reference but keeps the month count from
                    // the plan chosen before.
                    OutlinedButton({ choisi = f; reference = "" }, Modifier.fillMaxWidth()) { Text("Choisir ${f.libelle}") }
                }
            }
        }
        // Lists every plan request the view model has for this shop, with its transfer reference
        // and status.
        abonnements.forEach { a ->
            Text("${a.forfait.libelle} · ${a.mois} mois · réf. ${a.referenceVirement} · ${a.statut}", style = MaterialTheme.typography.bodySmall)
        }

        // --- Vidéos ---
        CarteBlanche {
            // The limit shown comes from the shop's current plan; this screen does not count or
            // trim the links.
            Text("🎬 Vidéos de la boutique (${boutique.forfait.maxVideos} max)", fontWeight = FontWeight.Bold)
            OutlinedTextField(videos, { videos = it }, label = { Text("Liens vidéo, un par ligne") }, minLines = 2, modifier = Modifier.fillMaxWidth())
            // Each line is trimmed and blank lines are dropped, so "a\n\n b " is sent as ["a",
            // "b"]. apresVideos is handed on so the view model can reload the shop after saving.
            Button({ vm.videos(boutique, videos.lines().map { it.trim() }.filter { it.isNotEmpty() }, apresVideos) }, Modifier.fillMaxWidth()) {
                Text("Enregistrer les vidéos")
            }
        }

        // --- Publicité ---
        CarteBlanche {
            Text("📣 Publicité", fontWeight = FontWeight.Bold)
            OutlinedTextField(titrePub, { titrePub = it }, label = { Text("Titre de la publicité") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(textePub, { textePub = it }, label = { Text("Texte") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(joursPub, { joursPub = it.filter(Char::isDigit) }, label = { Text("Nombre de jours") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(referencePub, { referencePub = it }, label = { Text("Référence du virement (publicité)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // The price is PRIX_PUB_PAR_JOUR times the typed day count, formatted in USD; an empty
            // field gives 0.
            Text("Montant : ${formatPrix(PRIX_PUB_PAR_JOUR * (joursPub.toIntOrNull() ?: 0), "USD")}", fontWeight = FontWeight.SemiBold)
            Button(
                {
                    // The request reuses the shop's id, name and logo as the ad's image. Text
                    // fields are trimmed, and an empty day count is sent as 0 days.
                    vm.publicite(
                        Publicite(
                            boutiqueId = boutique.id, boutiqueNom = boutique.nom, image = boutique.logo,
                            titre = titrePub.trim(), texte = textePub.trim(),
                            jours = joursPub.toIntOrNull() ?: 0, referenceVirement = referencePub.trim(),
                        )
                    )
                },
                Modifier.fillMaxWidth(),
            ) { Text("Demander la publicité") }
            pubs.forEach { p -> Text("${p.titre} · ${p.jours} jours · ${p.statut}", style = MaterialTheme.typography.bodySmall) }
        }

        // --- Clé API ---
        CarteBlanche {
            Text("🔑 Clé API", fontWeight = FontWeight.Bold)
            // SelectionContainer lets the seller select and copy the key; with no key the
            // placeholder text is shown.
            SelectionContainer { Text(cle?.cle ?: "Aucune clé active.") }
            Button({ vm.genererCle(boutique) }, Modifier.fillMaxWidth()) { Text("Générer une clé API") }
        }
    }
}
