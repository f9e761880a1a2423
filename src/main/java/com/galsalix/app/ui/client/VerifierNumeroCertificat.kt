/*
 * Checks a certificate number through the view model and writes a readable verdict into the result
 * state. The number state is only read.
 */
package com.galsalix.app.ui.client

import androidx.compose.runtime.MutableState
import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Certificat

/**
 * Suspends during the lookup, so callers must run it in a coroutine.
 */
internal suspend fun verifierNumeroCertificat(model: ClientViewModel, numero: MutableState<String>, resultat: MutableState<String>) {
    val cert: Certificat? = model.verifierCertificat(numero.value)
    // A null certificate means not found. Otherwise the message lists the shop, one article per
    // line, and the formatted amount.
    resultat.value = when {
        cert == null -> "❌ Certificat introuvable : ce numéro n'a pas été émis par AllCongoMarkets."
        else -> "✅ Certificat authentique\nBoutique : ${cert.boutiqueNom}\n${cert.articles.joinToString("\n") }\nMontant : ${formatPrix(cert.montant, cert.devise)}"
    }
}
