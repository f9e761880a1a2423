/*
 * Covers two client screens on a seeded EspaceClient. The messages test stores a conversation with
 * two seller messages, two of them unread for the client. It checks that opening the conversation
 * clears the client's count, that a reply updates the seller's count and the last message, and
 * that the list reflects both. The account test checks the profile name, the help link page,
 * certificate verification and sign-out.
 */
package com.galsalix.app.client

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.StoreRule
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Message
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Messages with a shop, and the account page, from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w600dp-h2400dp")
class MessagesCompteTest {

    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private var activite: ActivityScenario<MainActivity>? = null

    @After
    fun fermer() { activite?.close() }

    /**
     * Polls for up to 10 seconds, because the app's writes are checked by reading the store back.
     */
    private fun attendreQue(condition: () -> Boolean) = compose.waitUntil(10_000, condition)

    @Test
    fun messages_lireRemetLesNonLusAZeroEtRepondre() {
        val e = EspaceClient(compose, "chat")
        // Reading e.client here creates and signs in the client before demarrer, which then reuses
        // that account.
        val conv = TestStore.ajouter("conversations") {
            Conversation(id = it, participants = listOf(e.client, e.vendeur), clientId = e.client, clientNom = "Jean",
                vendeurId = e.vendeur, boutiqueId = e.boutique, boutiqueNom = "Chez Mama",
                dernierMessage = "Il reste du stock", nonLusClient = 2)
        }
        runBlocking {
            val messages = TestStore.db.collection("conversations").document(conv).collection("messages")
            listOf("Bonjour Jean", "Il reste du stock").forEach {
                messages.document().set(Message(conversationId = conv, senderUid = e.vendeur, texte = it)).await()
            }
        }
        fun conversation() = TestStore.lire("conversations", conv, Conversation::class.java)!!

        activite = e.demarrer()
        e.onglet("Messages")
        e.attendre("Chez Mama")
        // Matches the nonLusClient = 2 seeded on the conversation.
        compose.onNodeWithText("2").assertExists() // unread badge
        compose.onNodeWithText("Chez Mama").performClick()
        e.attendre("Bonjour Jean")
        // Opening the conversation must bring the client's stored unread count from 2 to 0.
        attendreQue { conversation().nonLusClient == 0 }

        compose.onNode(hasSetTextAction()).performTextInput("Je le prends")
        compose.onNodeWithContentDescription("Envoyer").performClick()
        e.attendre("Je le prends")
        // The reply counts as one unread message for the seller.
        attendreQue { conversation().nonLusVendeur == 1 }
        assertEquals("Je le prends", conversation().dernierMessage)

        compose.onNodeWithContentDescription("Retour").performClick()
        e.attendre("Je le prends") // the list shows the last message
        // The badge is gone because the client's unread count is now 0.
        compose.onNodeWithText("2").assertDoesNotExist()
    }

    @Test
    fun compte_profilLiensVerificationEtDeconnexion() {
        val e = EspaceClient(compose, "compte")
        TestStore.ajouter("certificats", "ACM-2025-COMPTE01") {
            Certificat(numero = it, boutiqueNom = "Chez Mama", articles = listOf("1 × Pagne"), montant = 20.0)
        }
        activite = e.demarrer()
        e.onglet("Compte")
        e.attendre("Bonjour,")
        e.attendre("Jean Test")

        compose.onNodeWithText("Comment commander").performClick()
        compose.onNodeWithContentDescription("Rafraîchir").assertExists() // EcranWeb's header
        compose.onNodeWithContentDescription("Retour").performClick()

        compose.onNodeWithText("Vérifier un numéro").performClick()
        // Typed in lower case while the stored number is upper case, yet the check must still
        // match it.
        compose.onNodeWithText("Numéro").performTextInput("acm-2025-compte01")
        compose.onNodeWithText("Vérifier").performClick()
        e.attendre("Certificat authentique", substring = true)
        compose.onNodeWithText("Fermer").performClick()

        compose.onNodeWithText("Se déconnecter").performClick()
        compose.onNodeWithText("Déconnexion").performClick()
        // The sign-in screen is back, and the auth instance has no current user.
        e.attendre("Mot de passe oublié ?")
        assertNull(TestStore.auth.currentUser)
    }
}
