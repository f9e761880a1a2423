/*
 * Checks that the per-currency wallet balance, as the test expects it, credits only orders both
 * delivered and with confirmed payment, then subtracts withdrawals unless refused.
 */
package com.galsalix.app.vendeur

import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.ui.vendeur.soldes
import org.junit.Assert.assertEquals
import org.junit.Test

/** The wallet balance the withdrawal rests on (VendeurPortefeuille.soldes). */
class SoldesTest {
    /**
     * Commission is fixed at 10.0 and currency defaults to USD, so all four orders below fall in
     * the USD balance.
     */
    private fun cmd(statut: StatutCommande, paiement: StatutPaiement, total: Double, vendeur: Double, devise: String = "USD") =
        Commande(statutCommande = statut, statutPaiement = paiement, montantTotal = total, commission = 10.0,
            montantVendeur = vendeur, devise = devise)

    @Test
    fun seulesLesVentesLivreesEtPayeesCreditentEtLesRetraitsNonRefusesReservent() {
        val commandes = listOf(
            cmd(StatutCommande.LIVREE, StatutPaiement.CONFIRME, 100.0, 0.0),      // 100 - 10 commission
            cmd(StatutCommande.LIVREE, StatutPaiement.CONFIRME, 50.0, 45.0),      // montantVendeur
            cmd(StatutCommande.LIVREE, StatutPaiement.EN_ATTENTE, 500.0, 450.0),  // not paid
            cmd(StatutCommande.EN_LIVRAISON, StatutPaiement.CONFIRME, 500.0, 450.0), // not delivered
        )
        val retraits = listOf(
            Retrait(montant = 30.0, devise = "USD"),
            Retrait(montant = 1000.0, devise = "USD", statut = "REFUSE"),
            Retrait(montant = 5000.0, devise = "CDF", statut = "PAYE"),
        )
        // USD: 90 + 45 − 30 = 105, the refused 1000 left out; CDF has no sales, so its paid
        // withdrawal alone yields −5000, showing balances may go negative.
        assertEquals(mapOf("USD" to 105.0, "CDF" to -5000.0), soldes(commandes, retraits))
    }
}
