package com.galsalix.app.ui.client

import com.galsalix.app.data.repository.CommandePassee

/** Le résultat d'une commande passée : le moyen de paiement choisi et les commandes créées. */
data class ResultatCommande(
    val moyen: MoyenPaiement,
    val commandes: List<CommandePassee>,
)
