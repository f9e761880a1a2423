/*
 * Drives the admin validation screen end to end. A seller with two shops and one product is
 * seeded, an admin account is created last, and the app is launched. The admin then approves one
 * shop, refuses the other and publishes the product. After each tap the test polls the stored
 * document until its status changes, then checks the screen and the titles of the seller's
 * notifications.
 */
package com.galsalix.app.admin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Validations: pending shops approved or refused, a pending product published; the seller is told. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AdminValidationsTest {
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    /**
     * Order 1 puts this rule inside the compose rule, so the store is emptied after compose is set
     * up, and the activity is closed before compose tears down.
     */
    @get:Rule(order = 1) val espace = EspaceRule()

    private fun boutique(id: String) = lire("boutiques", id, Boutique::class.java)

    @Test
    fun valideUneBoutique_enRefuseUneAutre_publieUnProduit() {
        val v = TestStore.compte("vendeur.valid@test.cd", Role.VENDEUR)
        val mama = TestStore.ajouter("boutiques") { Boutique(id = it, proprietaireId = v, nom = "Chez Mama") }
        val kin = TestStore.ajouter("boutiques") { Boutique(id = it, proprietaireId = v, nom = "Kin Mode") }
        val pagne = TestStore.ajouter("produits") { Produit(id = it, vendeurId = v, boutiqueId = mama, nom = "Pagne wax", quantiteDisponible = 3) }
        // Created last so the admin is the account left signed in, which is why lancer opens the
        // admin space.
        TestStore.compte("admin.valid@test.cd", Role.ADMIN)
        lancer()
        compose.onglet("Validation")

        compose.bouton("Chez Mama", "Valider").performClick()
        compose.attendre { boutique(mama).statutValidation == StatutValidation.APPROUVEE }
        compose.bouton("Kin Mode", "Refuser").performClick()
        compose.attendre { boutique(kin).statutValidation == StatutValidation.REFUSEE }
        compose.bouton("Pagne wax", "Publier").performClick()
        compose.attendre { lire("produits", pagne, Produit::class.java).statut == StatutProduit.DISPONIBLE }

        // Publishing the only pending product must empty the pending list.
        compose.attendreTexte("Aucun produit en attente.")
        assertTrue(compose.absent("Kin Mode"))
        compose.attendre { notifs(v).containsAll(listOf("✅ Boutique validée", "Boutique refusée", "✅ Produit publié")) }
    }
}
