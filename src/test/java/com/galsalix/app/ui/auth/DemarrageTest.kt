package com.galsalix.app.ui.auth

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Job 1: on an empty store, the app starts from MainActivity and shows the login screen. */
@RunWith(AndroidJUnit4::class)
class DemarrageTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun demarrageSurMagasinVide_afficheLaConnexion() {
        rule.attendre("Connexion")
        rule.onNodeWithText("Email").assertIsDisplayed()
        rule.onNodeWithText("Se connecter").assertIsDisplayed()
        rule.onNodeWithText("Créer un compte").assertIsDisplayed()
    }
}
