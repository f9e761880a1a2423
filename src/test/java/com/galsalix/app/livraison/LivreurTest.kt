/*
 * Drives the courier screen with the shared admin test helpers on a 411dp by 1400dp screen. Orders
 * are written straight into the store, then the courier signs in and the app is launched. Each
 * button press is checked against the stored order status and payment status, and against the
 * to-deliver and delivered counters in the header. The test covers pick-up, two deliveries ending
 * with different payment statuses, a refresh that picks up a newly assigned order, and logout.
 */
package com.galsalix.app.livraison

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.galsalix.app.TestStore
import com.galsalix.app.admin.EspaceRule
import com.galsalix.app.admin.absent
import com.galsalix.app.admin.attendre
import com.galsalix.app.admin.attendreTexte
import com.galsalix.app.admin.bouton
import com.galsalix.app.admin.clic
import com.galsalix.app.admin.lancer
import com.galsalix.app.admin.lire
import com.galsalix.app.admin.notifs
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.ui.client.MoyenPaiement
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** A courier sees the orders assigned to him, picks one up, delivers (cash or not), refreshes, logs out. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1400dp")
class LivreurTest {
    /**
     * Order 0 makes the compose rule the outer one, with EspaceRule applied inside it.
     */
    @get:Rule(order = 0) val compose = createEmptyComposeRule()
    @get:Rule(order = 1) val espace = EspaceRule()

    private fun commande(id: String) = lire("commandes", id, Commande::class.java)

    @Test
    fun recupere_livreAvecEtSansEncaissement_actualise() {
        val client = TestStore.compte("client.liv@test.cd")
        val livreur = TestStore.compte("livreur.liv@test.cd", Role.LIVREUR)
        // Seeds an order paid on delivery for 30.0, assigned to this courier unless pour names
        // another one.
        fun assignee(id: String, statut: StatutCommande, pour: String = livreur) = TestStore.ajouter("commandes", id) {
            Commande(id = it, clientId = client, vendeurId = "v1", livreurId = pour, adresseLivraison = "Av. Kasa-Vubu 5",
                modePaiement = MoyenPaiement.LIVRAISON.libelle, montantTotal = 30.0, statutCommande = statut)
        }
        assignee("livcash1", StatutCommande.PRETE)
        assignee("livcash2", StatutCommande.EN_LIVRAISON)
        // Assigned to another courier, so it must stay out of both the list and the counters.
        assignee("autre001", StatutCommande.PRETE, pour = "un-autre-livreur")
        TestStore.connecter("livreur.liv@test.cd")
        lancer()

        // Two of the three orders count as to deliver; the one assigned elsewhere is neither shown
        // nor counted.
        compose.attendreTexte("2 à livrer · 0 livrées")
        assertTrue(compose.absent("N° AUTRE001"))
        compose.bouton("N° LIVCASH1", "Récupérer").performClick()
        // Pick-up is checked in the store: PRETE becomes EN_LIVRAISON, and the client gets the
        // on-the-way notification.
        compose.attendre { commande("livcash1").statutCommande == StatutCommande.EN_LIVRAISON }
        compose.attendre { "🚚 Votre commande est en route" in notifs(client) }

        // livcash1 is confirmed without touching the toggle and ends LIVREE with payment CONFIRME.
        compose.bouton("N° LIVCASH1", "Livré").performClick()
        compose.clic("Confirmer")
        compose.attendre { commande("livcash1").run { statutCommande == StatutCommande.LIVREE && statutPaiement == StatutPaiement.CONFIRME } }
        compose.bouton("N° LIVCASH2", "Livré").performClick()
        compose.attendreTexte("J'ai encaissé")
        // For livcash2 the toggle is clicked once before confirming, and its payment ends INITIE.
        compose.onNode(isToggleable()).performClick()
        compose.clic("Confirmer")
        compose.attendre { commande("livcash2").run { statutCommande == StatutCommande.LIVREE && statutPaiement == StatutPaiement.INITIE } }
        compose.attendreTexte("0 à livrer · 2 livrées")

        // A CONFIRMEE order added after launch shows only after Actualiser, and it counts as to
        // deliver.
        assignee("livnew01", StatutCommande.CONFIRMEE)
        compose.onNodeWithContentDescription("Actualiser").performClick()
        compose.attendreTexte("1 à livrer · 2 livrées")

        compose.onNodeWithContentDescription("Déconnexion").performClick()
        // Logout leads back to the screen that offers account creation.
        compose.attendreTexte("Créer un compte")
    }
}
