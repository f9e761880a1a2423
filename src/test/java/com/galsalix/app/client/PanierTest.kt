/*
 * Tests the cart and checkout on a seeded EspaceClient. Products are added from the home with the
 * quick-add button, then the Panier tab is opened. Each test works either through quantities,
 * totals and removal, or through checkout validation and payment. The helpers read the client's
 * stored orders and payments by clientId, so outcomes are checked in the store as well as on
 * screen. use closes each activity.
 */
package com.galsalix.app.client

import androidx.compose.ui.test.assertIsNotEnabled
import com.galsalix.app.StoreRule
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.StatutPaiement
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The cart and checkout, from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w600dp-h2400dp")
class PanierTest {

    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * An extension on EspaceClient so it can reuse attendre, while tapping through this test's
     * compose rule.
     */
    private fun EspaceClient.ajouterAuPanier(nom: String) {
        attendre(nom)
        // The product may show twice (new arrivals row and grid): one tap adds one unit.
        compose.onAllNodes(hasContentDescription("Ajouter") and hasAnyAncestor(hasText(nom)))[0].performClick()
    }

    private fun commandesDe(uid: String) = runBlocking {
        TestStore.db.collection("commandes").whereEqualTo("clientId", uid).get().await()
            .documents.map { it.toObject(Commande::class.java)!! }
    }

    private fun paiementsDe(uid: String) = runBlocking {
        TestStore.db.collection("paiements").whereEqualTo("clientId", uid).get().await()
            .documents.map { it.toObject(Paiement::class.java)!! }
    }

    @Test
    fun panier_quantitesTotauxParDeviseEtSuppression() {
        val e = EspaceClient(compose, "qte")
        e.produit("Pagne wax", 10.0, stock = 3)
        e.produit("Savon Kongo", 500.0, stock = 2, devise = "CDF")
        // use closes the scenario when the block ends, even if an assertion fails.
        e.demarrer().use {
            e.ajouterAuPanier("Pagne wax")
            e.ajouterAuPanier("Savon Kongo")
            e.onglet("Panier")
            // The count is in units: one Pagne wax and one Savon Kongo.
            e.attendre("Mon panier (2)")

            // A lambda, so the node is looked up again after each recomposition; index 0 is the
            // Pagne wax line.
            val plus = { compose.onAllNodesWithContentDescription("Augmenter")[0] }
            plus().performClick()
            plus().performClick()
            // Two more Pagne wax give 3 + 1 = 4 units.
            e.attendre("Mon panier (4)")
            plus().assertIsNotEnabled() // stock of 3 reached
            // Totals are kept per currency: 3 × 10.0 = 30,00 USD and 1 × 500.0 = 500,00 CDF,
            // written with a decimal comma.
            e.attendre("30,00 USD")
            e.attendre("500,00 CDF")

            compose.onAllNodesWithContentDescription("Diminuer")[0].performClick()
            e.attendre("Mon panier (3)")
            // 2 × 10.0 after one decrease.
            e.attendre("20,00 USD")

            // Index 1 is the Savon Kongo line; removing it leaves the 2 Pagne wax units.
            compose.onAllNodesWithContentDescription("Supprimer")[1].performClick()
            e.attendre("Mon panier (2)")
            compose.onAllNodesWithContentDescription("Supprimer")[0].performClick()
            e.attendre("Votre panier est vide")
        }
    }

    @Test
    fun commande_adresseVideEtTelephoneRefusesPuisMobileMoney() {
        val e = EspaceClient(compose, "mm")
        e.produit("Chemise bazin", 12.0, stock = 5)
        e.demarrer().use {
            e.ajouterAuPanier("Chemise bazin")
            e.onglet("Panier")
            e.attendre("Mon panier (1)")

            // Clears the address pre-filled from the profile, to trigger the empty-address check.
            compose.onNodeWithText("Adresse de livraison").performTextClearance()
            compose.onNodeWithText("Commander").performClick()
            e.attendre("Indiquez l'adresse de livraison.")

            compose.onNodeWithText("Adresse de livraison").performTextInput("12 av. Lumumba")
            compose.onNodeWithText("Téléphone").performTextClearance()
            compose.onNodeWithText("Téléphone").performTextInput("12345")
            compose.onNodeWithText("Commander").performClick()
            e.attendre("Téléphone invalide (ex. 0812345678 ou +243812345678).")
            // Neither refusal may write an order.
            assertTrue(commandesDe(e.client).isEmpty())

            compose.onNodeWithText("Téléphone").performTextClearance()
            compose.onNodeWithText("Téléphone").performTextInput("0998765432")
            // Choosing M-Pesa brings up its own number field.
            compose.onNodeWithText("M-Pesa").performClick()
            e.attendre("Numéro M-Pesa")
            compose.onNodeWithText("Commander").performClick()

            e.attendre("Merci pour votre commande !")
            // One unit at 12.0 USD.
            e.attendre("12,00 USD")
            // Mobile money creates exactly one payment document, and its operator reference must
            // be shown on the confirmation.
            val reference = paiementsDe(e.client).single().referenceOperateur!!
            e.attendre(reference)
            val commande = commandesDe(e.client).single()
            assertEquals("M-Pesa", commande.modePaiement)
            assertEquals(StatutPaiement.EN_ATTENTE, commande.statutPaiement)
            // Only the start is checked, so text stored after the typed street does not fail the
            // test.
            assertTrue(commande.adresseLivraison.startsWith("12 av. Lumumba"))
            assertTrue(commande.numeroCertificat.isNotBlank())

            compose.onNodeWithText("Voir mes commandes").performClick()
            e.attendre("Commande N° " + commande.id.take(8).uppercase())
        }
    }

    @Test
    fun commande_paiementALaLivraisonSansReference() {
        val e = EspaceClient(compose, "cash")
        e.produit("Sac raphia", 8.0, stock = 5)
        e.demarrer().use {
            e.ajouterAuPanier("Sac raphia")
            e.onglet("Panier")
            e.attendre("Mon panier (1)")
            // Address and phone come from the profile (ville Kinshasa, 0812345678).
            compose.onNodeWithText("Commander").performClick()
            e.attendre("Merci pour votre commande !")
            compose.onNodeWithText("Paiement à la livraison").assertExists()
            compose.onNodeWithText("Référence paiement").assertDoesNotExist()
            // Cash on delivery leaves the payment at INITIE and writes no payment document, unlike
            // M-Pesa, which gives EN_ATTENTE and one payment.
            assertEquals(StatutPaiement.INITIE, commandesDe(e.client).single().statutPaiement)
            assertTrue(paiementsDe(e.client).isEmpty())
        }
    }
}
