/*
 * Drives the admin Orders and Payments tabs against seeded Firestore documents. Each check waits
 * until the written documents, the screen and the notifications all agree. Every test creates the
 * client, courier or seller accounts first and the admin last. Because an account created with
 * TestStore.compte stays signed in, the app is launched as that admin. The seeded ids are written
 * in lower case, and the test expects them upper-cased on the card labels.
 */
package com.galsalix.app.admin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Orders (status, courier), payments (confirm, reject) and withdrawals (pay). */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AdminCommandesPaiementsTest {
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    /**
     * EspaceRule runs after the compose rule is set up.
     */
    @get:Rule(order = 1) val espace = EspaceRule()
    private fun commande(id: String) = lire("commandes", id, Commande::class.java)

    @Test
    fun changeLeStatutPuisAssigneUnLivreur() {
        val client = TestStore.compte("client.cmd@test.cd")
        val livreur = TestStore.compte("livreur.cmd@test.cd", Role.LIVREUR, prenom = "Paul")
        TestStore.ajouter("commandes", "cmdadm01") { Commande(id = it, clientId = client, adresseLivraison = "Av. Lumumba 12", montantTotal = 30.0) }
        // Created last so that the admin is the signed-in account when lancer starts the app.
        TestStore.compte("admin.cmd@test.cd", Role.ADMIN)
        lancer()
        compose.onglet("Commandes")

        // The button is found by the card's label together with the button's current status text,
        // "Nouvelle".
        compose.bouton("N° CMDADM01", "Nouvelle").performClick()
        compose.clic("Passer en « Confirmée »")
        compose.attendre { commande("cmdadm01").statutCommande == StatutCommande.CONFIRMEE }
        compose.bouton("N° CMDADM01", "Assigner un livreur").performClick()
        // "Test" is the nom that TestStore.compte gives every profile; the courier's stored
        // livreurNom is expected as prenom then nom, "Paul Test".
        compose.clic("Test")
        compose.attendre { commande("cmdadm01").run { livreurId == livreur && livreurNom == "Paul Test" } }
        compose.attendreTexte("Livreur : Paul Test")
        // One assignment produces two notifications: one to the courier and one to the order's
        // client.
        compose.attendre { "🚚 Nouvelle livraison" in notifs(livreur) && "🚚 Livreur assigné" in notifs(client) }
    }

    @Test
    fun confirmeUnPaiement_enRejetteUn_paieUnRetrait() {
        val client = TestStore.compte("client.pay@test.cd")
        val vendeur = TestStore.compte("vendeur.pay@test.cd", Role.VENDEUR)
        // Both orders start confirmed with payment pending, so each has a payment to confirm or
        // refuse.
        listOf("cmdpayok", "cmdpayko").forEach { id ->
            TestStore.ajouter("commandes", id) { Commande(id = it, clientId = client, montantTotal = 20.0,
                statutPaiement = StatutPaiement.EN_ATTENTE, statutCommande = StatutCommande.CONFIRMEE) }
        }
        val ok = TestStore.ajouter("paiements") { Paiement(id = it, commandeId = "cmdpayok", clientId = client, montant = 20.0, fournisseur = "MPESA", numeroPayeur = "0812345678", referenceOperateur = "REF1") }
        val ko = TestStore.ajouter("paiements") { Paiement(id = it, commandeId = "cmdpayko", clientId = client, montant = 20.0, fournisseur = "ORANGE", numeroPayeur = "0892345678", referenceOperateur = "REF2") }
        val retrait = TestStore.ajouter("retraits") { Retrait(id = it, vendeurId = vendeur, boutiqueNom = "Chez Mama", montant = 40.0, operateur = "MPESA", numero = "0811111111") }
        TestStore.compte("admin.pay@test.cd", Role.ADMIN)
        lancer()
        compose.onglet("Paiements")

        compose.bouton("N° CMDPAYOK", "Confirmer").performClick()
        // Confirming must update both the payment document and the order it points to through
        // commandeId.
        compose.attendre { doc("paiements", ok).getString("statut") == "CONFIRME" && commande("cmdpayok").statutPaiement == StatutPaiement.CONFIRME }
        compose.bouton("N° CMDPAYKO", "Refuser").performClick()
        // Refusing stores ECHEC on both documents and notifies the client with "Paiement non
        // reçu".
        compose.attendre { doc("paiements", ko).getString("statut") == "ECHEC" && commande("cmdpayko").statutPaiement == StatutPaiement.ECHEC }
        compose.bouton("Chez Mama", "Marquer payé").performClick()
        compose.attendre { lire("retraits", retrait, Retrait::class.java).statut == "PAYE" }
        // Once both payments are handled the pending list is empty; the withdrawal is still paid
        // from the same tab.
        compose.attendreTexte("Aucun paiement en attente.")
        compose.attendre { notifs(client).containsAll(listOf("💳 Paiement confirmé", "Paiement non reçu")) && "💰 Retrait payé" in notifs(vendeur) }
    }
}
