/*
 * Exercises the client catalogue against a fixed seed: one approved shop with three available
 * products in two categories, a pending shop, an active ad and a signed-in client. Before each
 * test the seed is written and MainActivity is launched, and the test waits until the home's
 * "Produits du moment" appears; after each test the activity is closed. Helpers poll the semantics
 * tree for up to 10 seconds. The tests drive search, sorting, shop lists, the product page, quick
 * add, favourites and chat, and check both the screen and the stored documents.
 */
package com.galsalix.app.client

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.StoreRule
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import com.galsalix.app.data.model.TypeVendeur
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Catalogue, shops, product page and favourites: a signed-in client on a seeded catalogue, from MainActivity. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w900dp-h2400dp")
class CatalogueClientTest {

    /**
     * Order 0 puts the store rule outside the compose rule, so the store is set up first and torn
     * down last.
     */
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    private var client = ""

    private lateinit var ecran: ActivityScenario<MainActivity>

    @Before
    fun ouvrir() {
        seed()
        ecran = ActivityScenario.launch(MainActivity::class.java)
        attendre("Produits du moment")
    }

    @After
    fun fermer() = ecran.close()

    private fun seed() {
        val vendeur = TestStore.compte("vendeur@test.cd", Role.VENDEUR)
        TestStore.ajouter("categories", "mode") { Categorie(it, "Mode", "👗") }
        TestStore.ajouter("categories", "tel") { Categorie(it, "Téléphones", "📱") }
        TestStore.ajouter("boutiques", "b1") {
            Boutique(it, vendeur, "Chez Mama", ville = "Kinshasa", typeVendeur = TypeVendeur.MODE,
                statutValidation = StatutValidation.APPROUVEE)
        }
        // Given no approved status, so the list of shops by type must leave it out.
        TestStore.ajouter("boutiques", "b2") {
            Boutique(it, vendeur, "Boutique en attente", typeVendeur = TypeVendeur.MODE)
        }
        // Every product is in shop b1, DISPONIBLE and in Kinshasa, which is why a search for
        // "kinshasa" returns all three.
        fun produit(id: String, nom: String, cat: String, prix: Double, stock: Int,
                    promo: Double = 0.0, variantes: List<String> = emptyList()) =
            TestStore.ajouter("produits", id) {
                Produit(it, vendeur, "b1", nom, categorieId = cat, prix = prix, prixPromo = promo,
                    quantiteDisponible = stock, variantes = variantes, ville = "Kinshasa",
                    statut = StatutProduit.DISPONIBLE)
            }
        // (30 - 20) / 30 ≈ 33%, the "-33%" badge checked on the product page; its variant lines
        // make quick add refuse it.
        produit("p1", "Pagne wax", "mode", 30.0, 10, promo = 20.0,
            variantes = listOf("Taille: S, M", "Couleur: Rouge, Bleu"))
        // A stock of 1 lets the quick-add test reach the stock limit on its second tap.
        produit("p2", "Sandales cuir", "mode", 15.0, 1)
        produit("p3", "Téléphone Tecno", "tel", 120.0, 5)
        TestStore.ajouter("publicites") {
            Publicite(it, vendeur, "b1", "Chez Mama", titre = "Soldes Chez Mama", statut = "ACTIVE")
        }
        client = TestStore.compte("client@test.cd") // stays signed in: splash opens the client home
    }

    private fun attendre(texte: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(texte).fetchSemanticsNodes().isNotEmpty()
    }

    private fun absent(texte: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(texte).fetchSemanticsNodes().isEmpty()
    }

    private fun attendreDesc(desc: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription(desc).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode needs exactly one node with a text-input action, so the screen must show a single
     * search field.
     */
    private fun rechercher(texte: String) = compose.onNode(hasSetTextAction()).performTextReplacement(texte)

    /**
     * Left edge in root coordinates; the sort tests compare these values to read the order of
     * cards laid out side by side.
     */
    private fun x(texte: String) = compose.onNodeWithText(texte).fetchSemanticsNode().boundsInRoot.left

    /**
     * Returns the add button, which reads "Choisissez" and stays disabled until a size and a
     * colour are picked.
     */
    private fun ouvrirPagne(): SemanticsNodeInteraction {
        // The name can appear on several cards, so the first one is tapped.
        compose.onAllNodesWithText("Pagne wax").onFirst().performClick()
        attendre("Contacter le vendeur")
        return compose.onNodeWithText("Choisissez")
    }

    /**
     * The favourite document for p1 under the client's user record counts as present when it has a
     * produitId; a missing document reads as absent.
     */
    private fun favori(present: Boolean) = runBlocking {
        TestStore.db.collection("users").document(client).collection("favoris").document("p1")
            .get().await().getString("produitId") != null == present
    }

    @Test
    fun accueil_pubs_categories_recherche_tri() {
        attendre("Soldes Chez Mama")
        compose.onNodeWithText("Promotions").assertExists()
        compose.onNodeWithText("Magasins par type").assertExists()

        compose.onNodeWithText("📱").performClick() // the pill's circle (its label takes no taps)
        absent("Sandales cuir")
        compose.onNodeWithText("Téléphone Tecno").assertExists()
        // After the category filter, this shows the full list again, so Sandales cuir comes back.
        compose.onAllNodesWithText("Tout voir").onLast().performClick() // "Produits du moment"
        attendre("Sandales cuir")

        rechercher("kinshasa")
        attendre("Résultats (3)")
        // Descending price puts 120 before Pagne wax before 15, whether Pagne wax ranks at 30 or
        // at its promo price of 20.
        compose.onNodeWithText("Prix ↓").performClick()
        compose.waitForIdle()
        assertTrue(x("Téléphone Tecno") < x("Pagne wax") && x("Pagne wax") < x("Sandales cuir"))
        compose.onNodeWithText("Prix ↑").performClick()
        compose.waitForIdle()
        assertTrue(x("Sandales cuir") < x("Pagne wax") && x("Pagne wax") < x("Téléphone Tecno"))
        rechercher("tecno")
        attendre("Résultats (1)")
    }

    @Test
    fun magasins_dUnType_puis_pageBoutique() {
        compose.onNodeWithText("Mode & beauté").performClick()
        attendre("Chez Mama")
        // The pending shop b2 has the same type but must not be listed.
        compose.onNodeWithText("Boutique en attente").assertDoesNotExist()
        compose.onNodeWithText("Chez Mama").performClick()
        // All three seeded products are in b1, hence the count of 3.
        attendre("Produits (3)")
        compose.onNodeWithText("Sandales cuir").assertExists()
    }

    @Test
    fun fiche_variante_puis_panier() {
        ouvrirPagne().assertIsNotEnabled()
        compose.onNodeWithText("-33%").assertExists()
        // Picking one option from each variant line is what enables the add button.
        compose.onNodeWithText("S").performClick()
        compose.onNodeWithText("Rouge").performClick()
        compose.onNodeWithContentDescription("Plus").performClick()
        compose.onNodeWithText("Ajouter au panier").assertIsEnabled().performClick()
        // The chosen options are shown together as one label joined by " · ".
        attendre("Taille: S · Couleur: Rouge")
        compose.onNodeWithText("Pagne wax").assertExists()
    }

    @Test
    fun ajoutRapide_varianteRequise_et_stockLimite() {
        rechercher("pagne")
        attendre("Résultats (1)")
        compose.onNodeWithContentDescription("Ajouter").performClick()
        // Pagne wax has variants, so quick add from a result card is refused and the client is
        // sent to the product page.
        attendre("Choisissez d'abord taille et couleur sur la fiche du produit.")

        rechercher("sandales")
        attendre("Résultats (1)")
        compose.onNodeWithContentDescription("Ajouter").performClick()
        attendre("« Sandales cuir » ajouté au panier.")
        // A second unit would exceed the stock of 1 seeded for p2.
        compose.onNodeWithContentDescription("Ajouter").performClick()
        attendre("Stock limité : 1 disponible(s).")
    }

    @Test
    fun favori_ajoute_puis_retire() {
        ouvrirPagne()
        compose.onNodeWithContentDescription("Ajouter aux favoris").performClick()
        attendre("Ajouté à vos favoris ❤")
        // The on-screen message alone does not prove the write, so the stored favourite is polled
        // as well.
        compose.waitUntil(5_000) { favori(true) }
        compose.onNodeWithContentDescription("Retirer des favoris").performClick()
        attendre("Retiré des favoris")
        compose.waitUntil(5_000) { favori(false) }
    }

    @Test
    fun contacter_la_boutique_depuis_la_fiche_et_la_page() {
        ouvrirPagne()
        compose.onNodeWithText("Contacter le vendeur").performClick()
        attendreDesc("Envoyer")
        compose.onNodeWithText("Chez Mama").assertExists()
        compose.onNodeWithContentDescription("Envoyer").assertExists()
        compose.onNodeWithContentDescription("Retour").performClick()
        attendre("Voir la boutique")
        compose.onNodeWithText("Voir la boutique").performClick()
        attendre("Chat")
        compose.onNodeWithText("Chat").performClick()
        attendreDesc("Envoyer")
        // Both entry points, the product page and the shop page, must lead to the same
        // conversation with b1; a second document would make this list longer.
        val convs = runBlocking {
            TestStore.db.collection("conversations").whereEqualTo("clientId", client).get().await()
                .documents.map { it.toObject(Conversation::class.java)!!.boutiqueId }
        }
        assertEquals(listOf("b1"), convs)
    }
}
