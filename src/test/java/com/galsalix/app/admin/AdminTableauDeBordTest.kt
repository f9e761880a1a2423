/*
 * Seeds a known mix of shops, products, orders and a payment, then reads each dashboard counter
 * from the screen. It also checks that logging out returns to the login screen with nobody signed
 * in. The admin is created last, so it is the signed-in account at launch.
 */
package com.galsalix.app.admin

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The admin dashboard counts what the store holds; logout returns to login. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AdminTableauDeBordTest {
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val espace = EspaceRule()

    /**
     * A counter matches when a node showing the value has a sibling showing the title. The
     * unmerged tree is used so that the two texts stay separate nodes.
     */
    private fun kpi(titre: String, valeur: String) = compose.onAllNodes(
        hasText(valeur) and hasAnySibling(hasText(titre)), useUnmergedTree = true,
    ).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun lesCompteursSuiventLeStore_puisDeconnexion() {
        // Two accounts are created in all, this seller and the admin, which gives the user count
        // of 2.
        val v = TestStore.compte("vendeur.kpi@test.cd", Role.VENDEUR)
        TestStore.ajouter("boutiques") { Boutique(id = it, proprietaireId = v, nom = "Chez Mama", statutValidation = StatutValidation.APPROUVEE) }
        // This shop keeps the default validation status, which makes it the single shop awaiting
        // validation.
        TestStore.ajouter("boutiques") { Boutique(id = it, proprietaireId = v, nom = "Kin Mode") }
        repeat(3) { TestStore.ajouter("produits") { Produit(id = it, vendeurId = v, nom = "Pagne", statut = StatutProduit.DISPONIBLE) } }
        // This product has the default status, counted under "Produits à valider"; the three
        // DISPONIBLE products are the ones online.
        TestStore.ajouter("produits") { Produit(id = it, vendeurId = v, nom = "Savon") }
        TestStore.ajouter("commandes") { Commande(id = it, vendeurId = v, montantTotal = 25.0, statutCommande = StatutCommande.LIVREE) }
        // There are 5 orders in all: 1 delivered order worth 25.0, which makes up the delivered
        // volume, and 4 with the default status, counted as new.
        repeat(4) { TestStore.ajouter("commandes") { Commande(id = it, vendeurId = v, montantTotal = 10.0) } }
        TestStore.ajouter("paiements") { Paiement(id = it, montant = 10.0) }
        TestStore.compte("admin.kpi@test.cd", Role.ADMIN)
        lancer()

        // Waiting for the order total first means the dashboard data has loaded, so the other
        // counters are read without waiting.
        compose.attendre { kpi("Commandes", "5") }
        mapOf(
            "Utilisateurs" to "2", "Boutiques" to "2", "Produits en ligne" to "3", "Boutiques à valider" to "1",
            "Produits à valider" to "1", "Nouvelles commandes" to "4", "Paiements à confirmer" to "1",
            "Volume livré" to formatPrix(25.0, "USD"),
        ).forEach { (titre, valeur) -> assertTrue("$titre = $valeur", kpi(titre, valeur)) }

        compose.onNodeWithContentDescription("Déconnexion").performClick()
        compose.attendreTexte("Créer un compte")
        // After logout the app returns to login and the auth instance has no current user.
        assertNull(TestStore.auth.currentUser)
    }
}
