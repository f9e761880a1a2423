package com.galsalix.app.admin

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.galsalix.app.MainActivity
import com.galsalix.app.TestStore
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource

private var ouverte: ActivityScenario<MainActivity>? = null

/** Starts the app on the seeded store: the signed-in account decides which space opens. */
fun lancer() { ouverte = ActivityScenario.launch(MainActivity::class.java) }

/** Empties the store before each test; after it, closes the activity and empties the store again
 *  (test classes share one JVM). */
class EspaceRule : ExternalResource() {
    override fun before() = TestStore.vider()
    override fun after() { ouverte?.close(); ouverte = null; TestStore.vider() }
}

fun ComposeTestRule.attendre(condition: () -> Boolean) = waitUntil(10_000, condition)

fun ComposeTestRule.attendreTexte(texte: String) =
    attendre { onAllNodesWithText(texte, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.absent(texte: String) =
    onAllNodesWithText(texte, substring = true).fetchSemanticsNodes().isEmpty()

fun ComposeTestRule.clic(texte: String) { attendreTexte(texte); onNodeWithText(texte).performClick() }

/** A tab of the bottom bar or of a tab row (a dashboard card may carry the same title). */
fun ComposeTestRule.onglet(nom: String) {
    attendreTexte(nom)
    onNode(hasText(nom) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
}

/** The button [bouton] of the card that shows [carte]. */
fun ComposeTestRule.bouton(carte: String, bouton: String): SemanticsNodeInteraction {
    attendreTexte(carte)
    return onNode(hasText(bouton) and hasClickAction() and hasAnyAncestor(hasAnyChild(hasText(carte, substring = true))))
}

fun doc(collection: String, id: String): DocumentSnapshot =
    runBlocking { TestStore.db.collection(collection).document(id).get().await() }

fun <T> lire(collection: String, id: String, type: Class<T>): T = TestStore.lire(collection, id, type)!!

/** Titles of the notifications sent to [uid]. */
fun notifs(uid: String): List<String?> = runBlocking {
    TestStore.db.collection("notifications").whereEqualTo("destinataireId", uid).get().await()
        .documents.map { it.getString("titre") }
}
