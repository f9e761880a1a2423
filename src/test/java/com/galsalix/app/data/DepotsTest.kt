/*
 * Calls two repositories directly against the in-memory TestStore, with no UI. The chat test opens
 * a conversation as the client and checks that a second ouvrir reuses it. It then moves the
 * session to the seller and watches the unread counters pass from one side to the other. The order
 * test passes two orders for two shops in two currencies in one passer call. It checks that each
 * order gets its own stored order, certificate, payment record and owner notification.
 */
package com.galsalix.app.data

import com.galsalix.app.TestStore
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.LigneCommande
import com.galsalix.app.data.model.Notif
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.repository.ChatRepository
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.DemandePaiement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar

/** ChatRepository's unread counts and CommandeRepository.passer, on the in-memory store. */
class DepotsTest {

    /**
     * A getter rather than a stored value, so each use reads TestStore.db as it is at that moment.
     */
    private val db get() = TestStore.db

    /**
     * Returns the data of a Success; otherwise it fails the test with the Error's message. A
     * result that is neither kind makes the cast throw ClassCastException instead.
     */
    private fun <T> AppResult<T>.ok(): T = (this as? AppResult.Success)?.data
        ?: throw AssertionError("échec : ${(this as AppResult.Error).message}")

    /**
     * Rereads the stored conversation and copies its key into id, because envoyer and marquerLu
     * take a whole Conversation.
     */
    private fun conversation(id: String) = TestStore.lire("conversations", id, Conversation::class.java)!!.copy(id = id)

    @Test
    fun chat_leMessageDuClientCompteChezLeVendeurEtLaLectureRemetAZero() = runBlocking {
        val chat = ChatRepository(db, TestStore.auth)
        val vendeur = TestStore.compte("vendeur.chat@test.cd", Role.VENDEUR)
        // The account created last is the signed-in one. The sender list asserted below shows that
        // the client, not the seller, sends the first messages.
        val client = TestStore.compte("client.chat@test.cd")
        val id = chat.ouvrir(vendeurProprioId = vendeur, boutiqueId = "b1", boutiqueNom = "Chez Mama",
            clientNom = "Jean", produitNom = "Pagne").ok()
        // A second ouvrir for the same seller and shop but another product returns the same id, so
        // the product name does not open a new conversation.
        assertEquals(id, chat.ouvrir(vendeur, "b1", "Chez Mama", "Jean", "Savon").ok())

        chat.envoyer(conversation(id), "Bonjour, en stock ?").ok()
        chat.envoyer(conversation(id), "Merci").ok()
        // Two client messages raise the seller's unread count to 2 and leave the client's at 0;
        // dernierMessage holds the later text.
        var c = conversation(id)
        assertEquals(2, c.nonLusVendeur)
        assertEquals(0, c.nonLusClient)
        assertEquals("Merci", c.dernierMessage)
        assertEquals(listOf(client, client), chat.messages(id).first().map { it.senderUid })

        // After the switch, mesConversations lists the seller's conversations and the next message
        // is sent as the seller.
        TestStore.connecter("vendeur.chat@test.cd")
        assertEquals(listOf(id), chat.mesConversations().first().map { it.id })
        // Called with the snapshot read before the switch. The seller's count drops to 0, and the
        // seller's reply then adds 1 to the client's count only.
        chat.marquerLu(c).ok()
        chat.envoyer(conversation(id), "Oui, disponible.").ok()
        c = conversation(id)
        assertEquals(0, c.nonLusVendeur)
        assertEquals(1, c.nonLusClient)
        // Compared as a set, so the assertion does not depend on the order in which messages()
        // emits.
        assertEquals(setOf("Bonjour, en stock ?", "Merci", "Oui, disponible."), chat.messages(id).first().map { it.texte }.toSet())
    }

    /**
     * Builds an unsaved order with a single line of 2 units at half the total, so the line and the
     * total agree: for 20.0 USD the line is 2 × 10.0.
     */
    private fun commande(boutique: String, vendeur: String, devise: String, montant: Double) = Commande(
        vendeurId = vendeur, boutiqueId = boutique, devise = devise, montantTotal = montant, sousTotal = montant,
        lignes = listOf(LigneCommande(produitId = "p-$boutique", nom = "Pagne", prixUnitaire = montant / 2,
            quantite = 2, variante = "Rouge")),
    )

    @Test
    fun passer_uneCommandeParBoutiqueEtDeviseAvecCertificatEtPaiement() = runBlocking {
        val repo = CommandeRepository(db, TestStore.auth)
        val v1 = TestStore.compte("v1.cmd@test.cd", Role.VENDEUR)
        val v2 = TestStore.compte("v2.cmd@test.cd", Role.VENDEUR)
        val client = TestStore.compte("client.cmd@test.cd")
        // The client, created last, is the signed-in account, and passer records it as clientId on
        // every order.
        val passees = repo.passer(
            listOf(commande("b1", v1, "USD", 20.0), commande("b2", v2, "CDF", 50000.0)),
            DemandePaiement("MPESA", "0812345678"),
            mapOf("b1" to "Chez Mama", "b2" to "Kin Mode"),
        ).ok()

        // One result per input order, in input order, each keeping its own amount and currency:
        // 20.0 USD and 50000.0 CDF are not converted.
        assertEquals(listOf(20.0 to "USD", 50000.0 to "CDF"), passees.map { it.montant to it.devise })
        val annee = Calendar.getInstance().get(Calendar.YEAR)
        passees.forEachIndexed { i, p ->
            val cmd = TestStore.lire("commandes", p.commandeId, Commande::class.java)!!
            assertEquals(client, cmd.clientId)
            assertEquals(StatutPaiement.EN_ATTENTE, cmd.statutPaiement)
            // The certificate number is ACM-, the current year, then the first 8 characters of the
            // order id in upper case. An id starting abcd1234 gives ACM-<year>-ABCD1234.
            assertEquals("ACM-$annee-${p.commandeId.take(8).uppercase()}", cmd.numeroCertificat)
            // The certificate is stored under that number as its key. It lists each line as
            // quantity × name (variant).
            val cert = TestStore.lire("certificats", cmd.numeroCertificat, Certificat::class.java)!!
            assertEquals(listOf("2 × Pagne (Rouge)"), cert.articles)
            // The shop name comes from the map given to passer, keyed by boutiqueId, so index 0 is
            // b1 and index 1 is b2.
            assertEquals(listOf("Chez Mama", "Kin Mode")[i], cert.boutiqueNom)
            // single() makes the test fail unless exactly one payment record exists for the order.
            val pay = db.collection("paiements").whereEqualTo("commandeId", p.commandeId).get().await()
                .documents.single().toObject(Paiement::class.java)!!
            assertEquals(p.reference, pay.referenceOperateur)
            assertTrue(p.reference!!.startsWith("ACM-"))
            assertEquals(p.montant to p.devise, pay.montant to pay.monnaie)
            assertEquals("0812345678", pay.numeroPayeur)
        }
        // Each shop's owner is notified of its own order.
        listOf(v1, v2).forEach { v ->
            assertEquals(1, db.collection("notifications").whereEqualTo("destinataireId", v).get().await()
                .documents.mapNotNull { it.toObject(Notif::class.java) }.count { it.type == "COMMANDE" })
        }
    }
}
