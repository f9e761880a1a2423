/*
 * Exposes chat state to the UI by delegating every operation to a ChatRepository. The user's
 * conversations become a StateFlow that stays active for 5 seconds after the last collector
 * leaves. Messages of one thread come back as a plain Flow for the view to collect. Sending and
 * read-marking run in viewModelScope, and a failed send is stored in erreur until the view calls
 * erreurVue.
 */
package com.galsalix.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Message
import com.galsalix.app.data.repository.ChatRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * VM de la messagerie (MVVM) : conversations + messages + envoi + lecture.
 */
class MessagerieViewModel(private val repo: ChatRepository) : ViewModel() {

    companion object {
        /**
         * The factory ignores modelClass and always builds this class from AppContainer, so the
         * unchecked cast only holds when it is asked for a MessagerieViewModel.
         */
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MessagerieViewModel(AppContainer.chatRepository) as T
        }
    }

    /**
     * Read from the repository on each access rather than cached here.
     */
    val uid: String get() = repo.uid

    /** Mes conversations (flux temps réel). */
    val conversations: StateFlow<List<Conversation>> = repo.mesConversations()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Holds only the latest failure text; null means nothing is waiting to be shown.
     */
    private val _erreur = MutableStateFlow<String?>(null)
    val erreur: StateFlow<String?> = _erreur.asStateFlow()

    /** Flux temps réel des messages d'un fil (à collecter dans la vue). */
    fun messages(id: String): Flow<List<Message>> = repo.messages(id)

    fun envoyer(c: Conversation, texte: String) {
        viewModelScope.launch {
            val resultat = repo.envoyer(c, texte)
            // Only failures are written, so a successful send leaves any earlier error in place
            // until erreurVue clears it.
            if (resultat is AppResult.Error) {
                _erreur.value = resultat.message
            }
        }
    }

    /**
     * Fire-and-forget: the repository result is ignored, so a failed read-mark is not surfaced.
     */
    fun marquerLu(c: Conversation) { viewModelScope.launch { repo.marquerLu(c) } }

    fun erreurVue() { _erreur.value = null }
}
