/*
 * Launches MainActivity while TestStore.compte has already left a session open, and checks what
 * startup does with it. An active client lands on Accueil. A suspended account is signed out and
 * sees the login screen. The first test also logs out and checks that Back then finishes the
 * activity.
 */
package com.galsalix.app.navigation

import androidx.compose.ui.test.isSelectable
import com.galsalix.app.StoreRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.ui.auth.attendre
import com.galsalix.app.ui.auth.cliquer
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** A session open before the start is restored; logging out of the client account. */
@RunWith(AndroidJUnit4::class)
class SessionTest {
    /**
     * Order 0 makes StoreRule the outer rule, around the compose rule.
     */
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test
    fun sessionClientRestauree_puisDeconnexionVersConnexionPileVide() {
        TestStore.compte("client@exemple.cd")
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            rule.attendre("Accueil")
            // isSelectable narrows the match to a selectable node reading Compte, not just any
            // text with that word.
            rule.onNode(hasText("Compte") and isSelectable()).performClick()
            // Two clicks are needed: Se déconnecter, then Déconnexion, before the login screen
            // shows.
            rule.cliquer("Se déconnecter")
            rule.cliquer("Déconnexion")
            rule.attendre("Se connecter")
            assertNull(TestStore.auth.currentUser)
            // Only login is left on the back stack: Back leaves the app.
            sc.onActivity { it.onBackPressedDispatcher.onBackPressed(); assertTrue(it.isFinishing) }
        }
    }

    @Test
    fun sessionSuspendue_fermeeAuDemarrage() {
        // The suspended account starts signed in; startup must close that session and show login.
        TestStore.compte("suspendu@exemple.cd", statut = StatutCompte.SUSPENDU)
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.attendre("Se connecter")
            assertNull(TestStore.auth.currentUser)
        }
    }
}
