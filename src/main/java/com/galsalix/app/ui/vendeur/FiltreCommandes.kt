/*
 * Lists the seller order filters, each with a label and the set of order statuses it keeps. TOUTES
 * uses null, meaning no status restriction.
 */
package com.galsalix.app.ui.vendeur

import com.galsalix.app.data.model.StatutCommande

/** Filtres des commandes vendeur. `statuts` = statuts inclus (null : tous). */
internal enum class FiltreCommandes(val libelle: String, val statuts: Set<StatutCommande>?) {
    TOUTES("Toutes", null),
    NOUVELLES("Nouvelles", setOf(StatutCommande.EN_ATTENTE)),
    /**
     * Groups the four active stages, from confirmation through delivery.
     */
    EN_COURS("En cours", setOf(StatutCommande.CONFIRMEE, StatutCommande.EN_PREPARATION, StatutCommande.PRETE, StatutCommande.EN_LIVRAISON)),
    LIVREES("Livrées", setOf(StatutCommande.LIVREE)),
    ANNULEES("Annulées", setOf(StatutCommande.ANNULEE))
}
