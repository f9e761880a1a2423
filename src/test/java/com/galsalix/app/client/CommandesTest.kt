/*
 * Tests the client's order list on a shared setup. espace seeds a seller, an approved shop, one
 * product, a pending order and a delivered order with its certificate. It then signs the client
 * in, opens the Commandes tab and waits until both orders are listed. Each test passes a different
 * prefix, so accounts and certificate numbers differ. The tests cancel the pending order, review
 * the delivered product, or verify the certificate and an unknown number.
 */
package com.galsalix.app.client

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.StoreRule
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Avis
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.LigneCommande
import com.galsalix.app.data.model.StatutCommande
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** My orders (list, cancel, review, certificate), from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w600dp-h2400dp")
class CommandesTest {

    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Null until espace starts the activity, so fermer has nothing to close if a test failed
     * before that point.
     */
    private var activite: ActivityScenario<MainActivity>? = null

    @After
    fun fermer() { activite?.close() }

    /** A signed-in client with a new order and a delivered one (with its certificate). */
    private fun espace(prefixe: String): Triple<EspaceClient, String, String> {
        val e = EspaceClient(compose, prefixe)
        val produit = e.produit("Savon Kongo $prefixe", 5.0, stock = 9)
        // Both orders hold one line of 2 units at 5.0, hence a total of 10.0.
        fun commande(statut: StatutCommande, certificat: String = "") = TestStore.ajouter("commandes") {
            Commande(id = it, clientId = e.client, vendeurId = e.vendeur, boutiqueId = e.boutique,
                lignes = listOf(LigneCommande(produitId = produit, nom = "Savon Kongo", prixUnitaire = 5.0, quantite = 2)),
                montantTotal = 10.0, modePaiement = "Paiement à la livraison",
                numeroCertificat = certificat, statutCommande = statut)
        }
        val nouvelle = commande(StatutCommande.EN_ATTENTE)
        // For prefix "cert" the number is ACM-2025-CERT0001, the text the certificate test waits
        // for; the certificate document uses the same number as its id.
        val livree = commande(StatutCommande.LIVREE, "ACM-2025-${prefixe.uppercase()}0001")
        TestStore.ajouter("certificats", "ACM-2025-${prefixe.uppercase()}0001") {
            Certificat(numero = it, commandeId = livree, clientId = e.client, boutiqueId = e.boutique,
                boutiqueNom = "Chez Mama", articles = listOf("2 × Savon Kongo"), montant = 10.0)
        }
        activite = e.demarrer()
        e.onglet("Commandes")
        // The list labels an order with the first 8 characters of its id, upper-cased.
        e.attendre("Commande N° " + nouvelle.take(8).uppercase())
        e.attendre("Commande N° " + livree.take(8).uppercase())
        return Triple(e, nouvelle, livree)
    }

    @Test
    fun mesCommandes_annulerUneCommandeNouvelle() {
        val (e, nouvelle, _) = espace("ann")
        compose.onNodeWithText("Annuler").performClick() // only the new order offers it
        compose.onNodeWithText("Confirmer l'annulation").performClick()
        e.attendre("Commande annulée.")
        e.attendre("Annulée")
        assertEquals(StatutCommande.ANNULEE,
            TestStore.lire("commandes", nouvelle, Commande::class.java)!!.statutCommande)
    }

    @Test
    fun mesCommandes_noterUnProduitLivreUneSeuleFois() {
        val (e, _, livree) = espace("avis")
        compose.onNodeWithText("Donner un avis").performClick()
        e.attendre("Noter « Savon Kongo »")
        compose.onNodeWithText("Envoyer").performClick() // no star chosen yet
        e.attendre("Choisissez une note de 1 à 5 étoiles.")

        // Index 3 is the fourth empty star, which must store a note of 4.
        compose.onAllNodesWithText("☆")[3].performClick()
        compose.onNodeWithText("Commentaire (facultatif)").performTextInput("Très bon savon")
        compose.onNodeWithText("Envoyer").performClick()
        // The order has a single product, so one review is enough to reach this message.
        e.attendre("Vous avez déjà noté tous les produits de cette commande.")
        // The review id joins the order id and the product id with "_".
        val avis = TestStore.lire("avis", livree + "_" + avisProduit(livree), Avis::class.java)!!
        assertEquals(4, avis.note)
        assertEquals("Très bon savon", avis.commentaire)

        // Reopening the dialog must show the same message and no send button, so a second review
        // cannot be sent.
        compose.onNodeWithText("Fermer").performClick()
        compose.onNodeWithText("Donner un avis").performClick()
        e.attendre("Vous avez déjà noté tous les produits de cette commande.")
        compose.onNodeWithText("Envoyer").assertDoesNotExist()
    }

    private fun avisProduit(commande: String) =
        TestStore.lire("commandes", commande, Commande::class.java)!!.lignes.single().produitId

    @Test
    fun mesCommandes_verifierLeCertificatEtUnNumeroInconnu() {
        val (e, _, _) = espace("cert")
        compose.onNodeWithText("Certificat").performClick()
        e.attendre("ACM-2025-CERT0001")
        compose.onNodeWithText("Vérifier").performClick()
        e.attendre("Certificat authentique", substring = true)
        e.attendre("Boutique : Chez Mama", substring = true)

        // The number checked above was already in the field, so it is cleared before the unknown
        // one is typed.
        compose.onNodeWithText("Numéro à vérifier").performTextClearance()
        compose.onNodeWithText("Numéro à vérifier").performTextInput("ACM-2025-INCONNU")
        compose.onNodeWithText("Vérifier").performClick()
        e.attendre("Certificat introuvable", substring = true)
    }
}
