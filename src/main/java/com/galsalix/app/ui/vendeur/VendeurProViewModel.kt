/*
 * Holds the professional seller's data (bank details, subscriptions, ads, API key) and a one-shot
 * user message in StateFlows that the screen observes. Each action launches a coroutine in
 * viewModelScope, calls ProRepository and hands the AppResult to resultat. resultat sets the
 * message and, on success, reloads every flow through rafraichir. genererCle stores the returned
 * key directly instead of reloading.
 */
package com.galsalix.app.ui.vendeur

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Abonnement
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.CleApi
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.InfosBancaires
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.data.repository.ProRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de l'espace vendeur professionnel (banque, abonnement, pub, API, vidéos).
 * Sépare la logique métier de l'UI (MVVM) ; l'écran ne fait qu'observer et appeler.
 */
class VendeurProViewModel(private val repo: ProRepository) : ViewModel() {

    private val _banque = MutableStateFlow(InfosBancaires())
    val banque: StateFlow<InfosBancaires> = _banque.asStateFlow()

    private val _abos = MutableStateFlow<List<Abonnement>>(emptyList())
    val abonnements: StateFlow<List<Abonnement>> = _abos.asStateFlow()

    private val _pubs = MutableStateFlow<List<Publicite>>(emptyList())
    val pubs: StateFlow<List<Publicite>> = _pubs.asStateFlow()

    private val _cle = MutableStateFlow<CleApi?>(null)
    val cle: StateFlow<CleApi?> = _cle.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * The flows start at their empty or default values and stay so until this first load
     * completes.
     */
    init { rafraichir() }

    /** Efface le message après affichage. */
    fun messageVu() { _message.value = null }

    /** (Re)charge tout ; à appeler après une action réussie. */
    fun rafraichir() {
        // The four repository calls run one after another in a single coroutine.
        viewModelScope.launch {
            // The bank details and the key are always overwritten. Subscriptions and ads change
            // only on Success, so an Error keeps the previous list.
            _banque.value = repo.infosBancaires()
            (repo.mesAbonnements() as? AppResult.Success)?.data?.let { _abos.value = it }
            (repo.mesPubs() as? AppResult.Success)?.data?.let { _pubs.value = it }
            _cle.value = repo.maCleApi()
        }
    }

    /**
     * On Success the message is ok and a full reload starts. On Error the repository's message is
     * shown and nothing is reloaded.
     */
    private fun resultat(r: AppResult<*>, ok: String) {
        _message.value = when (r) {
            is AppResult.Success -> { rafraichir(); ok }
            is AppResult.Error -> r.message
        }
    }

    fun abonner(b: Boutique, f: Forfait, mois: Int, ref: String) = viewModelScope.launch {
        resultat(
            repo.demanderAbonnement(b, f, mois, ref),
            "Demande envoyée : votre forfait sera activé dès réception du virement."
        )
    }

    /**
     * apres runs only on Success, after the message is set. The reload launched by resultat runs
     * in its own coroutine and may not have finished yet.
     */
    fun videos(b: Boutique, liste: List<String>, apres: () -> Unit) = viewModelScope.launch {
        val r = repo.enregistrerVideos(b, liste)
        resultat(r, "Vidéos enregistrées.")
        if (r is AppResult.Success) apres()
    }

    fun publicite(p: Publicite) = viewModelScope.launch {
        resultat(
            repo.demanderPub(p),
            "Publicité envoyée : elle sera en ligne après validation du virement."
        )
    }

    fun genererCle(b: Boutique) = viewModelScope.launch {
        // No full reload here: only the key flow and the message change.
        when (val r = repo.genererCleApi(b)) {
            is AppResult.Success -> { _cle.value = r.data; _message.value = "Nouvelle clé API créée." }
            is AppResult.Error -> _message.value = r.message
        }
    }

    companion object {
        val Factory = object : ViewModelProvider.Factory {
            // Always builds a VendeurProViewModel, whatever modelClass is requested.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                VendeurProViewModel(AppContainer.proRepository) as T
        }
    }
}
