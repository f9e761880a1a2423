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
    private val aAnnulerDelegate: MutableState<Commande?>,
    private val aNoterDelegate: MutableState<Commande?>,
    private val certificatDelegate: MutableState<Commande?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items.
        val commande = items[index]

        // Keyed on commande, so the lambda is rebuilt when this slot shows another order and never
        // sets a stale one.
        val afficherAnnuler = remember(commande) { { aAnnulerDelegate.value = commande } }
        val afficherNoter = remember(commande) { { aNoterDelegate.value = commande } }
        val demanderCertificat = remember(commande) { { certificatDelegate.value = commande } }

        CommandeItem(
            commande,
            afficherAnnuler,
            afficherNoter,
            demanderCertificat,
        )
    }
}
