/*
 * Exercises the admin Management tab through its sub-tabs: user filtering and actions, categories,
 * commission rate and app version. ouvrir creates the admin last, so it is the signed-in account,
 * then opens Gestion and the requested section. Each action is checked twice: against the stored
 * document through the lire and doc helpers, and against what the screen shows. The user test also
 * checks the suspension rule directly against AppContainer.authRepository, outside the UI.
 */
package com.galsalix.app.admin

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Management: users, categories, commission rate and app version from the management tab. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class AdminGestionTest {
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val espace = EspaceRule()
    /**
     * Must be called after any other accounts are seeded, since the account created last stays
     * signed in.
     */
    private fun ouvrir(admin: String, section: String) {
        TestStore.compte(admin, Role.ADMIN)
        lancer()
        compose.onglet("Gestion")
        compose.onglet(section)
    }

    private fun user(id: String) = lire("users", id, User::class.java)

    /**
     * Matches a clickable node that is not the email text itself but sits under an ancestor that
     * has a child showing that email, which is the row's own menu control. This works only when
     * exactly one such node exists.
     */
    private fun menuDe(email: String) = compose.onNode(hasClickAction() and hasText(email).not() and
        hasAnyAncestor(hasAnyChild(hasText(email)))).performClick()

    @Test
    fun filtre_changeLeRole_suspendEtReactive() {
        TestStore.compte("client.gest@test.cd", prenom = "Jeanne")
        val paul = TestStore.compte("livreur.gest@test.cd", Role.LIVREUR, prenom = "Paul")
        ouvrir("admin.gest@test.cd", "Utilisateurs")

        // The filter label carries the count of accounts with that role, here the single courier.
        compose.clic("Livreur (1)")
        compose.attendreTexte("livreur.gest@test.cd")
        assertTrue(compose.absent("client.gest@test.cd"))

        menuDe("livreur.gest@test.cd")
        compose.clic("Suspendre")
        compose.attendre { user(paul).statut == StatutCompte.SUSPENDU }
        compose.attendreTexte("Suspendu")
        // Logging in as a suspended account must fail with this exact AppResult.Error message.
        val refus = runBlocking { AppContainer.authRepository.login("livreur.gest@test.cd", "secret123") }
        assertEquals(AppResult.Error("Ce compte est suspendu."), refus)
        // The admin is signed back in after the direct login attempt and before the next menu
        // action.
        TestStore.connecter("admin.gest@test.cd")
        menuDe("livreur.gest@test.cd")
        compose.clic("Reactiver")
        compose.attendre { user(paul).statut == StatutCompte.ACTIF }

        menuDe("livreur.gest@test.cd")
        compose.clic("Passer Vendeur")
        compose.attendre { user(paul).role == Role.VENDEUR }
        // After the role change the row drops out of the list, because the Livreur filter is still
        // selected.
        compose.attendre { compose.absent("livreur.gest@test.cd") }
    }

    @Test
    fun ajouteUneCategorie_nomVideRefuse_puisLaMasqueEtLaRemontre() {
        ouvrir("admin.cat@test.cd", "Categories")
        // With the name field empty, the Ajouter button is disabled, which is how an empty name is
        // refused.
        compose.onNodeWithText("Ajouter").assertIsNotEnabled()
        compose.onNodeWithText("Nom").performTextInput("Beauté")
        compose.clic("Ajouter")
        // single() throws if the query finds no "Beauté" category or more than one.
        fun beaute() = runBlocking {
            TestStore.db.collection("categories").whereEqualTo("nom", "Beauté").get().await()
                .documents.single().toObject(Categorie::class.java)!!
        }
        // runCatching turns "not written yet" into false, so the wait keeps polling instead of
        // failing.
        compose.attendre { runCatching { beaute().actif }.getOrDefault(false) }
        // onNode expects exactly one toggleable node on screen, the new category's switch.
        compose.onNode(isToggleable()).performClick()
        // Waits for both the store and the UI, which must show a switch in the off state.
        compose.attendre { !beaute().actif && compose.onAllNodes(isOff()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(isToggleable()).performClick()
        compose.attendre { beaute().actif }
    }

    @Test
    fun tauxDeCommission_60Refuse_puisVersionPubliee() {
        ouvrir("admin.com@test.cd", "Commission")
        compose.onNodeWithText("Taux (%)").performTextReplacement("60")
        compose.clic("Enregistrer")
        compose.attendreTexte("Le taux doit être entre 0 et 50 %.")
        // A rejected rate writes nothing, so the field is still absent from the parametres
        // document.
        assertNull(doc("parametres", "plateforme").getDouble("tauxCommission"))
        compose.onNodeWithText("Taux (%)").performTextReplacement("7,5")
        compose.clic("Enregistrer")
        // A comma decimal is accepted, and the percentage is stored as a fraction: "7,5" becomes
        // 0.075.
        compose.attendre { doc("parametres", "plateforme").getDouble("tauxCommission") == 0.075 }

        compose.onNodeWithText("Lien direct du fichier APK").performTextInput("galsalix.com/app.apk")
        compose.clic("Publier la version")
        compose.attendreTexte("Lien de téléchargement invalide.")
        compose.onNodeWithText("Lien direct du fichier APK").performTextReplacement("https://galsalix.com/app.apk")
        compose.clic("Publier la version")
        compose.attendre { doc("parametres", "version").getString("url") == "https://galsalix.com/app.apk" }
    }
}
