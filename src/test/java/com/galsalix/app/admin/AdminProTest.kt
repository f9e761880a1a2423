/*
 * Seeds a vendor, an approved shop, a pending plan request and a pending ad, then drives the admin
 * Pro tab. Each step is checked in the stored documents. The admin is created last, so it is the
 * signed-in account when the app launches. The plan and the ad are approved by clicking the only
 * "Activer" and "Valider" controls on screen.
 */
package com.galsalix.app.admin

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Abonnement
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutValidation
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Pro admin: the Pro tab activates a plan (the shop's plan and rate change), an ad and saves bank details. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AdminProTest {
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val espace = EspaceRule()

    @Test
    fun activeUnForfait_valideUnePub_enregistreLaBanque() {
        val v = TestStore.compte("vendeur.pro@test.cd", Role.VENDEUR)
        val b = TestStore.ajouter("boutiques") { Boutique(id = it, proprietaireId = v, nom = "Chez Mama", statutValidation = StatutValidation.APPROUVEE) }
        // The request is for CLASSE_B over 2 months at 300.0, paid by transfer "VIR-77".
        val abo = TestStore.ajouter("abonnements") { Abonnement(id = it, vendeurId = v, boutiqueId = b, boutiqueNom = "Chez Mama",
            forfait = Forfait.CLASSE_B, mois = 2, montant = 300.0, referenceVirement = "VIR-77") }
        val pub = TestStore.ajouter("publicites") { Publicite(id = it, vendeurId = v, boutiqueId = b, boutiqueNom = "Chez Mama",
            titre = "Soldes wax", montant = 20.0, referenceVirement = "VIR-78") }
        TestStore.compte("admin.pro@test.cd", Role.ADMIN)
        lancer()
        compose.onglet("Pro")

        compose.clic("Activer")
        compose.attendre {
            val boutique = lire("boutiques", b, Boutique::class.java)
            // Activating must copy the plan onto the shop, set that plan's 0.05 commission rate
            // and set an expiry date.
            boutique.forfait == Forfait.CLASSE_B && boutique.tauxCommission == 0.05 && boutique.forfaitExpireLe != null
        }
        compose.attendre { doc("abonnements", abo).getString("statut") == "ACTIF" }
        compose.clic("Valider")
        // Validating an ad stores ACTIVE together with an end date.
        compose.attendre { doc("publicites", pub).run { getString("statut") == "ACTIVE" && getDate("dateFin") != null } }
        // The counter in the heading drops to zero once the only pending ad is validated.
        compose.attendreTexte("Publicités à valider (0)")

        // Only the bank name is typed before saving.
        compose.onNodeWithText("Banque").performTextInput("Rawbank")
        compose.clic("Enregistrer les coordonnées")
        compose.attendre { doc("parametres", "banque").getString("banque") == "Rawbank" }
    }
}
