/*
 * Builds a client test space. The constructor creates a seller account and its approved Kinshasa
 * shop at once, while the client account is created lazily the first time it is read. Products are
 * added to the shop before demarrer is called. demarrer reads client, which makes the client the
 * last account created and the one the app opens on, then launches MainActivity and waits for the
 * home.
 */
package com.galsalix.app.client

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation

/** A seller's approved shop, a signed-in client, and the app started on the client's home. */
internal class EspaceClient(private val compose: ComposeTestRule, prefixe: String) {
    val vendeur = TestStore.compte("$prefixe.vendeur@test.cd", Role.VENDEUR)
    val boutique = TestStore.ajouter("boutiques") {
        Boutique(id = it, proprietaireId = vendeur, nom = "Chez Mama", ville = "Kinshasa",
            statutValidation = StatutValidation.APPROUVEE)
    }
    val client by lazy { TestStore.compte("$prefixe.client@test.cd", prenom = "Jean") }

    fun produit(nom: String, prix: Double, stock: Int, devise: String = "USD") = TestStore.ajouter("produits") {
        Produit(id = it, vendeurId = vendeur, boutiqueId = boutique, nom = nom, prix = prix, devise = devise,
            quantiteDisponible = stock, ville = "Kinshasa", statut = StatutProduit.DISPONIBLE)
    }

    /** Signs the client in (creating it on first use), starts MainActivity and waits for the home. */
    fun demarrer(): ActivityScenario<MainActivity> {
        // Read only for its side effect of creating and signing in the account.
        client
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        attendre("Produits du moment")
        return scenario
    }

    /**
     * Polls for up to 10 seconds; substring lets callers match part of a longer text.
     */
    fun attendre(texte: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(texte, substring = substring)).fetchSemanticsNodes().isNotEmpty()
        }
        // Returns the first match, since the same text can appear on several nodes.
        return compose.onAllNodes(hasText(texte, substring = substring))[0]
    }

    /** Taps a tab of the client bottom bar. */
    fun onglet(libelle: String) = compose.onNodeWithText(libelle).performClick()
}
