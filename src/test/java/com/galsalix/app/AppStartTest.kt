/*
 * Launches MainActivity on an emptied store and checks that the login screen appears. It then
 * prints every text node of the first screen. The rule order empties the store before the activity
 * is created.
 */
package com.galsalix.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app starts from MainActivity on an empty store and shows the login screen. */
@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0) val store = StoreRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun demarreSurLaConnexion() {
        // Waits up to 10 seconds for the forgotten-password link, since the first screen may
        // appear only after asynchronous start-up work.
        app.waitUntil(10_000) { app.onAllNodesWithText("Mot de passe oublié ?").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithText("Créer un compte").assertIsDisplayed()
        // What the first screen shows, for the README's start command.
        val textes = app.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { racine ->
            generateSequence(listOf(racine)) { n -> n.flatMap { it.children }.takeIf { it.isNotEmpty() } }
                .flatten().mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }.toList()
        }
        // textes is gathered breadth-first from the unmerged tree. generateSequence starts from
        // the root alone, replaces each level with its children, and stops at the first level that
        // has none.
        println("Premier écran : " + textes.joinToString(" | "))
    }
}
