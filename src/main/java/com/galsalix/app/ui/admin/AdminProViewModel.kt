package com.galsalix.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Abonnement
import com.galsalix.app.data.model.InfosBancaires
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.data.repository.ProRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** File admin : demandes d'abonnement, pubs en attente et coordonnées bancaires. */
class AdminProViewModel(private val repo: ProRepository) : ViewModel() {

    /**
     * Starts empty; rafraichir replaces it only on an AppResult.Success, so a failed load keeps
     * the previously shown list.
     */
    private val _abos = MutableStateFlow<List<Abonnement>>(emptyList())
    val abonnements: StateFlow<List<Abonnement>> = _abos.asStateFlow()
    private val _pubs = MutableStateFlow<List<Publicite>>(emptyList())
    val pubs: StateFlow<List<Publicite>> = _pubs.asStateFlow()
    private val _banque = MutableStateFlow(InfosBancaires())
    val banque: StateFlow<InfosBancaires> = _banque.asStateFlow()
    /**
     * Keeps the last action's outcome and is never reset here; StateFlow skips a value equal to
     * the current one, so repeating the same outcome emits nothing new to collectors.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Loads data once at construction; until that coroutine finishes, observers see the empty
     * lists and the default InfosBancaires.
     */
    init { rafraichir() }

    fun rafraichir() {
        // The loads run one after another in this coroutine, so each list updates only after the
        // earlier call returns.
        viewModelScope.launch {
            (repo.abonnementsEnAttente() as? AppResult.Success)?.let { _abos.value = it.data }
            (repo.pubsEnAttente() as? AppResult.Success)?.let { _pubs.value = it.data }
            // Unlike the lists, this is assigned directly, with no result check.
            _banque.value = repo.infosBancaires()
        }
    }

    /** Affiche l'erreur ou le message de succès, puis recharge les listes. */
    private fun fin(r: AppResult<*>, ok: String) {
        // Any non-Error result counts as success and shows the caller's fixed text.
        _message.value = if (r is AppResult.Error) r.message else ok
        rafraichir()
    }

    /**
     * Returns the Job of the action; the refresh it triggers runs in a coroutine of its own.
     */
    fun abonnement(abo: Abonnement, ok: Boolean): Job = viewModelScope.launch {
        val r = repo.traiterAbonnement(abo, ok)
        fin(r, if (ok) "Forfait activé." else "Demande refusée.")
    }

    fun pub(pub: Publicite, ok: Boolean): Job = viewModelScope.launch {
        val r = repo.traiterPub(pub, ok)
        fin(r, if (ok) "Publicité en ligne." else "Publicité refusée.")
    }

    fun banque(infos: InfosBancaires): Job = viewModelScope.launch {
        val r = repo.enregistrerInfosBancaires(infos)
        fin(r, "Coordonnées bancaires enregistrées.")
    }

    companion object {
        /**
         * create ignores modelClass and always builds an AdminProViewModel on the shared
         * repository; the unchecked cast means a request for another ViewModel class is not caught
         * here.
         */
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AdminProViewModel(AppContainer.proRepository) as T
        }
    }
}
