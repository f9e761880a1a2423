/*
 * Drives the seller space end to end through MainActivity. Accounts, shops, orders and categories
 * are seeded in TestStore, the activity is launched with ActivityScenario, and the tests click and
 * type through the UI. They then read back the documents the screens wrote. Local helpers wait for
 * text, scroll a node into view only when it sits in a scrolling container, and query a collection
 * by one field. Snackbars are awaited, then the clock is advanced past them, and the scenario is
 * closed after each test that started one.
 */
package com.galsalix.app.vendeur

import android.app.Activity
import com.galsalix.app.StoreRule
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.galsalix.app.core.AppResult
import com.galsalix.app.di.AppContainer
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.LigneCommande
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import com.galsalix.app.data.model.VERSION_CGU
import com.galsalix.app.data.repository.ChatRepository
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The seller space (shop, products, orders, wallet, Pro, messages and logout) through MainActivity, as a logged-in seller. */
@RunWith(AndroidJUnit4::class)
class EspaceVendeurTest {

    /**
     * StoreRule is the outer rule. The compose rule launches nothing; demarrer does that once the
     * data is seeded.
     */
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Set only by demarrer. fermer checks isInitialized, so a test that fails before launching
     * does not throw again during teardown.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun demarrer() { scenario = ActivityScenario.launch(MainActivity::class.java) }

    @After
    fun fermer() { if (::scenario.isInitialized) scenario.close() }

    /**
     * Waits up to 5 seconds for at least one node showing the text, in whole or as a substring;
     * several matches also pass.
     */
    private fun attendre(texte: String, sousTexte: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodes(hasText(texte, substring = sousTexte)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for a snackbar message, then lets it go so it covers nothing. */
    private fun message(texte: String) { attendre(texte, sousTexte = true); compose.mainClock.advanceTimeBy(6_000); compose.waitForIdle() }

    /**
     * Swipes up on the first node that can scroll to a child, bringing the end of the list into
     * view.
     */
    private fun finDeListe() { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performTouchInput { swipeUp() } }

    /** Scrolls only when the node sits in a scrolling container (performScrollTo fails otherwise). */
    private fun SemanticsNodeInteraction.visible() = apply {
        // fetchSemanticsNode fails the test when no node, or more than one, matches.
        if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
    }

    /**
     * Waits for the text, scrolls the node into view if needed, then clicks. onNodeWithText fails
     * if several nodes show the text.
     */
    private fun clic(texte: String) { attendre(texte); compose.onNodeWithText(texte).visible().performClick() }

    /**
     * Matches only editable nodes, so a label also shown as plain text elsewhere is not picked.
     */
    private fun champ(label: String): SemanticsNodeInteraction =
        compose.onNode(hasSetTextAction() and hasText(label)).visible()

    /**
     * Clears the field and then types, so the field ends holding exactly valeur.
     */
    private fun saisir(label: String, valeur: String) { champ(label).performTextClearance(); champ(label).performTextInput(valeur) }

    /** A seller (signed in last) with an approved shop; returns (seller uid, shop id). */
    private fun vendeurAvecBoutique(email: String, forfait: Forfait = Forfait.GRATUIT): Pair<String, String> {
        val uid = TestStore.compte(email, Role.VENDEUR)
        val id = TestStore.ajouter("boutiques") {
            // Stored already approved and carrying cguVersion VERSION_CGU. The first test shows
            // that a seller with no shop lands on shop creation instead.
            Boutique(id = it, proprietaireId = uid, nom = "Chez Mama", telephone = "0812345678", ville = "Kinshasa",
                statutValidation = StatutValidation.APPROUVEE, forfait = forfait, cguVersion = VERSION_CGU)
        }
        return uid to id
    }

    /**
     * Seeds one order of 100.0 USD with a commission of 10.0 and 90.0 for the seller (100 − 10 =
     * 90), and returns the generated id.
     */
    private fun commande(vendeur: String, client: String, boutique: String, statut: StatutCommande, paiement: StatutPaiement) =
        TestStore.ajouter("commandes") {
            Commande(id = it, clientId = client, vendeurId = vendeur, boutiqueId = boutique,
                lignes = listOf(LigneCommande("p1", "Pagne wax", 100.0, 1, 10.0, "Rouge")),
                montantTotal = 100.0, commission = 10.0, montantVendeur = 90.0, devise = "USD",
                adresseLivraison = "Gombe", statutCommande = statut, statutPaiement = paiement)
        }

    /**
     * Counts documents whose field equals valeur, blocking the test thread until the query
     * returns.
     */
    private fun nombre(collection: String, champ: String, valeur: Any): Int = runBlocking {
        TestStore.db.collection(collection).whereEqualTo(champ, valeur).get().await().documents.size
    }

    /**
     * Documents that fail to map to the type are dropped by mapNotNull.
     */
    private fun <T> documents(collection: String, type: Class<T>, champ: String, valeur: Any): List<T> = runBlocking {
        TestStore.db.collection(collection).whereEqualTo(champ, valeur).get().await().documents.mapNotNull { it.toObject(type) }
    }

    @Test
    fun boutique_creationRefuseUnNomVideModificationPuisDeconnexion() {
        // A seller with no shop lands on the creation form.
        val uid = TestStore.compte("nouveau.vendeur@test.cd", Role.VENDEUR)
        demarrer()
        attendre("Créer ma boutique")
        saisir("Téléphone de la boutique (ex. +243…)", "0812345678")
        saisir("Ville", "Kinshasa")
        // The single toggleable node is ticked before submitting; the empty name is then refused.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        clic("Créer la boutique")
        attendre("Le nom de la boutique est obligatoire.")

        saisir("Nom de la boutique", "Chez Mama")
        clic("Créer la boutique")
        // The new shop is stored EN_ATTENTE with the current CGU version, and it is the owner's
        // only shop.
        message("Boutique créée")
        attendre("Produits en ligne")
        val creee = documents("boutiques", Boutique::class.java, "proprietaireId", uid).single()
        assertEquals(StatutValidation.EN_ATTENTE, creee.statutValidation)
        assertEquals(VERSION_CGU, creee.cguVersion)

        // Scrolls the list until the edit button exists, because items of a lazy list that are off
        // screen are not in the tree.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Modifier la boutique"))
        clic("Modifier la boutique")
        saisir("Nom de la boutique", "Chez Mama Wax")
        clic("Enregistrer la boutique")
        message("Boutique mise à jour.")
        assertEquals("Chez Mama Wax", documents("boutiques", Boutique::class.java, "proprietaireId", uid).single().nom)

        compose.onNodeWithContentDescription("Déconnexion").performClick()
        // Logout leads back to the login screen, recognised by its forgot-password link.
        attendre("Mot de passe oublié ?")
    }

    @Test
    fun produit_ajoutAvecPhotoEtVariantesModificationMasquageRepublication() {
        val (uid, _) = vendeurAvecBoutique("produits@test.cd")
        // Seeded before launch so the category picker lists Mode.
        TestStore.ajouter("categories", "mode") { Categorie(id = it, nom = "Mode") }
        demarrer()
        clic("Produits")
        clic("Nouvel article")
        // The photo comes back from the system picker as a file Uri.
        val photo = File.createTempFile("pagne", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        clic("Ajouter des photos")
        scenario.onActivity {
            val ombre = shadowOf(it)
            // Takes the intent the screen started for a result and answers RESULT_OK with the file
            // Uri. The stored photo keeps the file: scheme.
            ombre.receiveResult(ombre.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        saisir("Nom du produit", "Pagne wax")
        saisir("Prix du produit", "25")
        // Each line of the field becomes one entry of variantes.
        saisir("Une variante par ligne", "Taille: S, M\nCouleur: Rouge")
        clic("Catégorie de l'article")
        clic("Mode")
        clic("Ajouter l'article")
        message("Produit envoyé en validation.")
        attendre("Pagne wax")
        var p = documents("produits", Produit::class.java, "vendeurId", uid).single()
        assertEquals(listOf("Taille: S, M", "Couleur: Rouge"), p.variantes)
        assertEquals("mode", p.categorieId)
        assertTrue(p.photos.single().startsWith("file:"))
        // A new product awaits validation instead of going on sale.
        assertEquals(StatutProduit.EN_ATTENTE_VALIDATION, p.statut)

        clic("Modifier")
        saisir("Prix du produit", "30")
        clic("Enregistrer")
        message("Produit mis à jour.")
        assertEquals(30.0, documents("produits", Produit::class.java, "vendeurId", uid).single().prix, 0.0)
        // A status sent with the edit does not skip validation: the stored one decides.
        val envoye = documents("produits", Produit::class.java, "vendeurId", uid).single().copy(statut = StatutProduit.DISPONIBLE)
        // modifier is called directly with DISPONIBLE. It reports Success, yet the stored status
        // stays EN_ATTENTE_VALIDATION.
        assertTrue(runBlocking { AppContainer.produitRepository.modifier(envoye) } is AppResult.Success)
        assertEquals(StatutProduit.EN_ATTENTE_VALIDATION, documents("produits", Produit::class.java, "vendeurId", uid).single().statut)

        finDeListe() // the "Nouvel article" button covers the end of the last card
        // Masquer stores INACTIF, and the product then appears under the Masqués tab, whose label
        // carries the count.
        clic("Masquer")
        message("Produit masqué du catalogue.")
        assertEquals(StatutProduit.INACTIF, documents("produits", Produit::class.java, "vendeurId", uid).single().statut)
        clic("Masqués (1)")
        finDeListe()
        // Republier sends the product back to validation, not straight to DISPONIBLE.
        clic("Republier")
        message("Produit renvoyé en validation.")
        p = documents("produits", Produit::class.java, "vendeurId", uid).single()
        assertEquals(StatutProduit.EN_ATTENTE_VALIDATION, p.statut)
    }

    @Test
    fun commande_suitSesStatutsEtEstPayeeLeClientEstNotifie() {
        val client = TestStore.compte("client.cmd@test.cd")
        val (uid, boutique) = vendeurAvecBoutique("commandes@test.cd")
        // The order starts EN_ATTENTE. It is listed under Nouvelles with the first 8 characters of
        // its id in upper case.
        val id = commande(uid, client, boutique, StatutCommande.EN_ATTENTE, StatutPaiement.EN_ATTENTE)
        demarrer()
        clic("Commandes")
        clic("Nouvelles (1)")
        attendre("Commande ${id.take(8).uppercase()}")
        clic("Toutes (1)")
        // Clicked in this order: each step's button names the next status, walking EN_ATTENTE up
        // to LIVREE.
        for (s in listOf("Confirmée", "En préparation", "Prête", "En livraison", "Livrée")) {
            clic("Passer à « $s »")
            message("Commande mise à jour.")
        }
        clic("Marquer payée")
        message("Paiement enregistré.")
        clic("Livrées (1)")
        val c = TestStore.lire("commandes", id, Commande::class.java)!!
        assertEquals(StatutCommande.LIVREE, c.statutCommande)
        assertEquals(StatutPaiement.CONFIRME, c.statutPaiement)
        // Waits until exactly 5 notifications addressed to the client are stored.
        compose.waitUntil(5_000) {
            nombre("notifications", "destinataireId", client) == 5
        }
    }

    @Test
    fun portefeuille_retraitRefuseAZeroPuisEnvoye() {
        val (uid, boutique) = vendeurAvecBoutique("portefeuille@test.cd")
        // A delivered and confirmed order is seeded before launch. A withdrawal of 0 is refused,
        // then 40 is accepted.
        commande(uid, "client-x", boutique, StatutCommande.LIVREE, StatutPaiement.CONFIRME)
        demarrer()
        clic("Portefeuille")
        clic("💸 Demander un retrait")
        saisir("Montant à retirer", "0")
        clic("💸 Envoyer ma demande de retrait")
        attendre("Montant invalide.")
        saisir("Montant à retirer", "40")
        clic("💸 Envoyer ma demande de retrait")
        attendre("Demande de retrait envoyée", sousTexte = true)
        val r = documents("retraits", com.galsalix.app.data.model.Retrait::class.java, "vendeurId", uid).single()
        assertEquals(40.0, r.montant, 0.0)
        // No number is typed in the form; the stored number equals the shop telephone seeded in
        // vendeurAvecBoutique.
        assertEquals("0812345678", r.numero)
    }

    @Test
    fun pro_forfaitPubliciteVideosEtCleApiRefuseeSousClasseB() {
        // The shop stays on PRO. The Classe B request is stored as an abonnement, and the API key
        // button clicked at the end is still refused.
        val (uid, boutique) = vendeurAvecBoutique("pro@test.cd", Forfait.PRO)
        demarrer()
        clic("Pro")
        clic("Choisir Classe B")
        saisir("Nombre de mois", "2")
        saisir("Référence du virement", "VIR-001")
        clic("Envoyer la demande")
        message("Demande envoyée")
        val a = documents("abonnements", com.galsalix.app.data.model.Abonnement::class.java, "vendeurId", uid).single()
        assertEquals(Forfait.CLASSE_B, a.forfait)
        // Two months of Classe B are expected to cost 300.0.
        assertEquals(300.0, a.montant, 0.0)

        saisir("Liens vidéo, un par ligne", "https://video.cd/chez-mama")
        clic("Enregistrer les vidéos")
        message("Vidéos enregistrées.")
        assertEquals(listOf("https://video.cd/chez-mama"), TestStore.lire("boutiques", boutique, Boutique::class.java)!!.videos)

        saisir("Titre de la publicité", "Soldes wax")
        saisir("Nombre de jours", "3")
        saisir("Référence du virement (publicité)", "VIR-002")
        clic("Demander la publicité")
        message("Publicité envoyée")
        // Three days of advertising are expected to cost 15.0.
        assertEquals(15.0, documents("publicites", com.galsalix.app.data.model.Publicite::class.java, "vendeurId", uid).single().montant, 0.0)

        clic("Générer une clé API")
        attendre("L'API est disponible à partir du forfait Classe B.")
    }

    @Test
    fun messages_leVendeurRepondAuClient() {
        // The client is created and then signed in again to write first. The session moves to the
        // seller before launch.
        TestStore.compte("client.chat@test.cd", prenom = "Jean")
        val (vendeur, boutique) = vendeurAvecBoutique("messages@test.cd")
        TestStore.connecter("client.chat@test.cd")
        val chat = ChatRepository(TestStore.db, TestStore.auth)
        // Opens the conversation and sends one message as the client, blocking until both calls
        // finish.
        val id = runBlocking {
            val id = (chat.ouvrir(vendeurProprioId = vendeur, boutiqueId = boutique, boutiqueNom = "Chez Mama",
                clientNom = "Jean", produitNom = "Pagne") as AppResult.Success).data
            chat.envoyer(TestStore.lire("conversations", id, Conversation::class.java)!!.copy(id = id), "Bonjour, en stock ?")
            id
        }
        TestStore.connecter("messages@test.cd")
        demarrer()
        clic("Messages")
        clic("Jean")
        attendre("Bonjour, en stock ?")
        champ("Votre message…").performTextInput("Oui, disponible.")
        compose.onNodeWithContentDescription("Envoyer").performClick()
        attendre("Oui, disponible.")
        val c = TestStore.lire("conversations", id, Conversation::class.java)!!
        // After the seller opens the thread and replies, the seller's unread count is 0 and the
        // client's is 1.
        assertEquals(0, c.nonLusVendeur)
        assertEquals(1, c.nonLusClient)
    }
}
