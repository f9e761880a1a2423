/*
 * Validates login, registration and password-reset input locally, then calls AuthRepository inside
 * viewModelScope and publishes the outcome as a UiState<User> flow. A failed check sets an Error
 * state through fail and returns before any repository call. Login and registration share
 * launchAuth, which sets Loading and then Success or Error. Password reset instead returns to Idle
 * and posts a message on the separate info flow.
 */
package com.galsalix.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.core.UiState
import com.galsalix.app.core.isValidCongoPhone
import com.galsalix.app.core.isValidEmail
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.User
import com.galsalix.app.data.repository.AuthRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Gère connexion, inscription, déconnexion et restauration de session. */
class AuthViewModel(private val repo: AuthRepository) : ViewModel() {

    /**
     * Starts Idle and keeps the last result of an auth call until reset or another call replaces
     * it.
     */
    private val _state = MutableStateFlow<UiState<User>>(UiState.Idle)
    val state: StateFlow<UiState<User>> = _state.asStateFlow()

    /**
     * Only resetPassword sets a non-null value; reset and logout clear it.
     */
    private val _info = MutableStateFlow<String?>(null) // message d'info (reset mdp)
    val info: StateFlow<String?> = _info.asStateFlow()

    /** Restaure la session et renvoie l'utilisateur éventuel. */
    suspend fun restoreSession(): User? = repo.currentUser()

    fun reset() { _state.value = UiState.Idle; _info.value = null }

    fun login(email: String, password: String) {
        if (!isValidEmail(email)) return fail("Adresse email invalide.")
        // A 5-character password is rejected here without any repository call; 6 characters
        // passes.
        if (password.length < 6) return fail("Mot de passe : 6 caractères minimum.")
        launchAuth { repo.login(email, password) }
    }

    fun register(
        nom: String, prenom: String, tel: String, email: String,
        password: String, ville: String, role: Role,
    ) {
        if (nom.isBlank() || prenom.isBlank()) return fail("Nom et prénom obligatoires.")
        // The order of these checks decides which single message is shown: with a blank name and a
        // bad phone number, only the name message appears.
        if (!isValidCongoPhone(tel)) return fail("Numéro invalide (ex. 0812345678 ou +243812345678).")
        if (!isValidEmail(email)) return fail("Adresse email invalide.")
        if (password.length < 6) return fail("Mot de passe : 6 caractères minimum.")
        launchAuth { repo.register(nom, prenom, tel, email, password, ville, role) }
    }

    fun resetPassword(email: String) {
        if (!isValidEmail(email)) return fail("Adresse email invalide.")
        viewModelScope.launch {
            _state.value = UiState.Loading
            // Success puts state back to Idle, since UiState<User> has no user to carry here, and
            // the confirmation goes to info instead.
            when (val r = repo.resetPassword(email)) {
                is AppResult.Success -> { _state.value = UiState.Idle; _info.value = "Email de réinitialisation envoyé." }
                is AppResult.Error -> _state.value = UiState.Error(r.message)
            }
        }
    }

    fun logout() {
        repo.logout()
        // Runs after repo.logout, so both state and info are cleared and observers see Idle.
        reset()
    }

    private fun fail(msg: String) { _state.value = UiState.Error(msg) }

    private fun launchAuth(call: suspend () -> AppResult<User>) {
        viewModelScope.launch {
            _state.value = UiState.Loading
            // Loading is published before the suspend call, and the when result then replaces it
            // once.
            _state.value = when (val r = call()) {
                is AppResult.Success -> UiState.Success(r.data)
                is AppResult.Error -> UiState.Error(r.message)
            }
        }
    }

    companion object {
        /**
         * Always builds an AuthViewModel from AppContainer.authRepository whatever modelClass asks
         * for, so the unchecked cast only holds when AuthViewModel is requested.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(AppContainer.authRepository) as T
        }
    }
}
