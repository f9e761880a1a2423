package com.galsalix.app.ui.auth

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement

/** Waits until a node shows [texte] (whole text, or part of it with [partiel]). */
@OptIn(ExperimentalTestApi::class)
fun ComposeTestRule.attendre(texte: String, partiel: Boolean = false) =
    waitUntilAtLeastOneExists(hasText(texte, substring = partiel), 5_000)

/** Types [valeur] into the field labelled [libelle]. */
fun ComposeTestRule.saisir(libelle: String, valeur: String) {
    onNodeWithText(libelle).performTextReplacement(valeur)
}

/** Clicks the node showing [texte], scrolled into view first when it sits in a scrolling list. */
fun ComposeTestRule.cliquer(texte: String) {
    val noeud = onNodeWithText(texte)
    runCatching { noeud.performScrollTo() }
    noeud.performClick()
}

/** Logs in from the login screen, as a person would. */
fun ComposeTestRule.seConnecter(email: String, motDePasse: String = "secret123") {
    attendre("Se connecter")
    saisir("Email", email)
    saisir("Mot de passe", motDePasse)
    cliquer("Se connecter")
}
