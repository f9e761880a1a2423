package com.galsalix.app.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.data.model.Notif
import com.galsalix.app.data.repository.SocialRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Notifications de l'utilisateur connecté (flux en direct), et marquage comme lues. */
@OptIn(ExperimentalCoroutinesApi::class)
class NotificationsViewModel(private val repo: SocialRepository) : ViewModel() {

    private val abonnement = MutableStateFlow(0)

    val notifications: StateFlow<List<Notif>> = abonnement
        .flatMapLatest { repo.mesNotifications() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Relance l'écoute des notifications (toujours si [force], sinon seulement si la liste est vide). */
    fun actualiser(force: Boolean) {
        if (force || notifications.value.isEmpty()) abonnement.value++
    }

    /** Marque toutes les notifications non lues comme lues. */
    fun toutLu() {
        val ids = notifications.value.filter { !it.lu }.map { it.id }
        viewModelScope.launch { repo.marquerLues(ids) }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NotificationsViewModel(AppContainer.socialRepository) as T
        }
    }
}
