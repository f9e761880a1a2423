/*
 * Holds a delivery person's order list as state flows and pushes status changes through the order
 * repository. rafraichir loads the orders, raising the loading flag around the call; errors land
 * in the message flow, which the screen clears with messageVu. recuperer and livrer both end in
 * changer, which updates the status, notifies the client and the seller, posts a confirmation and
 * reloads the list.
 */
package com.galsalix.app.ui.livraison

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.SocialRepository
import com.galsalix.app.di.AppContainer
import com.galsalix.app.ui.components.libelle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Vue livreur : liste ses commandes et les passe « en livraison » puis « livrée ».
 * Quand il marque « livrée » avec encaissement, la commande est aussi marquée payée.
 */
class LivreurViewModel(private val repo: CommandeRepository) : ViewModel() {

    companion object {
        /**
         * The factory ignores modelClass and always builds a LivreurViewModel from AppContainer's
         * repository, which is why the unchecked cast is suppressed.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                LivreurViewModel(AppContainer.commandeRepository) as T
        }
    }

    /**
     * Only replaced on a successful load, so an error leaves the previous list visible.
     */
    private val _commandes = MutableStateFlow<List<Commande>>(emptyList())
    val commandes: StateFlow<List<Commande>> = _commandes.asStateFlow()

    private val _chargement = MutableStateFlow(false)
    val chargement: StateFlow<Boolean> = _chargement.asStateFlow()

    /**
     * Null means nothing to show; a new value overwrites any message not yet acknowledged.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    private val social: SocialRepository = AppContainer.socialRepository

    /**
     * The first fetch starts as soon as the view model is created.
     */
    init {
        rafraichir()
    }

    fun messageVu() { _message.value = null }

    fun rafraichir() {
        viewModelScope.launch {
            _chargement.value = true
            when (val r = repo.commandesLivreur()) {
                is AppResult.Success -> _commandes.value = r.data
                is AppResult.Error -> _message.value = r.message
            }
            // This reset runs after both branches, so the flag drops on error too.
            _chargement.value = false
        }
    }

    fun recuperer(c: Commande) = changer(c, StatutCommande.EN_LIVRAISON, "🚚 Votre commande est en route", "Le livreur a récupéré votre colis.")

    fun livrer(c: Commande, encaisse: Boolean) {
        viewModelScope.launch {
            // marquerPayee finishes before changer is called; if it fails, the error is shown and
            // the order keeps its status.
            if (encaisse) repo.marquerPayee(c.id).let {   // paiement reçu
                if (it is AppResult.Error) { _message.value = it.message; return@launch }
            }
            // changer launches its own coroutine, so this one ends without waiting for the status
            // update.
            changer(c, StatutCommande.LIVREE, "✅ Commande livrée", "Merci pour votre achat ! Pensez à noter les produits ⭐")
        }
    }

    private fun changer(c: Commande, s: StatutCommande, titre: String, texte: String) {
        viewModelScope.launch {
            // On error the method stops here, so neither the client nor the seller is notified.
            when (val r = repo.changerStatut(c.id, s)) {
                is AppResult.Success -> {
                    social.envoyer(c.clientId, titre, texte, "COMMANDE")
                }
                is AppResult.Error -> { _message.value = r.message; return@launch }
            }
            // The title shows the first 8 characters of the id in upper case, e.g. "a1b2c3d4-9f"
            // gives "A1B2C3D4".
            social.envoyer(c.vendeurId, "📦 Commande ${c.id.take(8).uppercase()}",
                "Statut : ${s.libelle()}", "COMMANDE")
            _message.value = "Livraison mise à jour."
            // A load error here replaces the confirmation message just set.
            rafraichir()
        }
    }
}
