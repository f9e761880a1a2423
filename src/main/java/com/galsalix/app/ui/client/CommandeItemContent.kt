/*
 * Renders one order row: each call takes the order at index and gives CommandeItem three
 * callbacks, each storing that order in the shared cancel, rating or certificate state.
 */
package com.galsalix.app.ui.client

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.galsalix.app.data.model.Commande

/**
 * Contenu d'un élément de la liste des commandes. Chaque action retient la commande
 * concernée dans l'état correspondant (annulation, note, certificat).
 */
internal class CommandeItemContent(
    private val items: List<Commande>,
    private val aAnnuler: MutableState<Commande?>,
    private val aNoter: MutableState<Commande?>,
    private val certificat: MutableState<Commande?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val commande = items[index]

        // Keyed on commande, remember keeps the same lambda across recompositions until another
        // order sits at this index.
        val afficherAnnuler = remember(commande) { { aAnnuler.value = commande } }
        val afficherNoter = remember(commande) { { aNoter.value = commande } }
        val demanderCertificat = remember(commande) { { certificat.value = commande } }

        CommandeItem(
            commande,
            afficherAnnuler,
            afficherNoter,
            demanderCertificat,
        )
    }
}
