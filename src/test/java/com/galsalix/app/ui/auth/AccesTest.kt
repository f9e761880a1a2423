/*
 * Runs the sign-up, login and forgot-password flows through MainActivity's screens using the
 * AccesUi helpers. It checks both the messages shown and what the store holds afterwards. Accounts
 * are created with TestStore.compte and then signed out, so each flow starts from the login
 * screen. The session is closed again after every test.
 */
package com.galsalix.app.ui.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.galsalix.app.StoreRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.data.model.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Register, log in, forgot password, from the login screen of MainActivity. */
@RunWith(AndroidJUnit4::class)
class AccesTest {
    /**
     * StoreRule is the outer rule; the activity rule launches MainActivity inside it.
     */
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Signs out after each test so no session carries over to the next one.
     */
    @After fun fin() = TestStore.deconnecter()

    /**
     * Reads the signed-in user's profile; it throws if nobody is signed in or no profile is
     * stored.
     */
    private fun profil() = TestStore.lire("users", TestStore.auth.currentUser!!.uid, User::class.java)!!

    /**
     * Fills every sign-up field with fixed values, except the email and phone, then submits.
     */
    private fun remplir(email: String, tel: String) {
        rule.saisir("Nom", "Mukendi"); rule.saisir("Prénom", "Aline"); rule.saisir("Téléphone", tel)
        rule.saisir("Email", email); rule.saisir("Mot de passe", "secret123"); rule.saisir("Ville", "Kinshasa")
        rule.cliquer("S'inscrire")
    }

    @Test
    fun inscriptionClient_numeroInvalideRefuse_puisCompteCree() {
        rule.attendre("Créer un compte"); rule.cliquer("Créer un compte")
        rule.attendre("Inscription")
        // 12345 is refused as a phone number. Only the phone field is then corrected before
        // submitting again.
        remplir("aline@exemple.cd", "12345")
        rule.attendre("Numéro invalide", partiel = true)
        rule.saisir("Téléphone", "0812345678"); rule.cliquer("S'inscrire")
        rule.attendre("Accueil")
        assertEquals(Role.CLIENT, profil().role)
    }

    @Test
    fun inscriptionVendeur_roleEtTypeChoisis() {
        rule.attendre("Créer un compte"); rule.cliquer("Créer un compte")
        rule.attendre("Inscription")
        // Vendeur is chosen first, then Pharmacie from the activity type list, before the common
        // fields are filled.
        rule.onNodeWithText("Vendeur").performClick()
        rule.onNodeWithText("Type d'activité", substring = true).performClick()
        rule.onNodeWithText("Pharmacie", substring = true).performClick()
        remplir("pharma@exemple.cd", "+243812345678")
        // Success is detected by a signed-in user rather than by a screen text.
        rule.waitUntil(5_000) { TestStore.auth.currentUser != null }
        assertEquals(Role.VENDEUR, profil().role)
        // The chosen type is read from ChoixInscription, not from the stored profile.
        assertEquals(TypeVendeur.PHARMACIE, ChoixInscription.typeVendeur)
    }

    @Test
    fun connexion_mauvaisMotDePasse_puisAccueil() {
        // compte signs the new account in, so deconnecter is needed to start from the login
        // screen.
        TestStore.compte("ben@exemple.cd"); TestStore.deconnecter()
        rule.seConnecter("ben@exemple.cd", "mauvais1")
        rule.attendre("E-mail ou mot de passe incorrect.")
        // After the error only the password is retyped; the email entered before stays in its
        // field.
        rule.saisir("Mot de passe", "secret123"); rule.cliquer("Se connecter")
        rule.attendre("Accueil")
    }

    @Test
    fun connexion_compteSuspenduRefuse() {
        TestStore.compte("susp@exemple.cd", statut = StatutCompte.SUSPENDU); TestStore.deconnecter()
        rule.seConnecter("susp@exemple.cd")
        rule.attendre("Ce compte est suspendu.")
        assertNull(TestStore.auth.currentUser)
    }

    @Test
    fun motDePasseOublie_adresseInconnue_puisInfoEnvoyee() {
        TestStore.compte("oubli@exemple.cd"); TestStore.deconnecter()
        rule.attendre("Mot de passe oublié ?"); rule.cliquer("Mot de passe oublié ?")
        rule.saisir("Email", "inconnu@exemple.cd"); rule.cliquer("Envoyer le lien")
        // An unknown address gets an error; the known address then gets the sent confirmation.
        rule.attendre("Aucun compte n'utilise cette adresse e-mail.")
        rule.saisir("Email", "oubli@exemple.cd"); rule.cliquer("Envoyer le lien")
        rule.attendre("Email de réinitialisation envoyé.")
    }
}
