/*
 * Manages the sign-in session by pairing each Firebase Auth account with a stored user profile
 * from UserRepository. Sign-in, registration and session restore each end with a profile whose
 * status is ACTIF, or else with no session. Accounts that have no profile are given a minimal
 * CLIENT profile. Before a profile is returned, it is promoted to ADMIN when the signed-in user's
 * verified e-mail is in the admin list.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.Constants
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

class AuthRepository(
    private val auth: FirebaseAuth,
    private val users: UserRepository
) {

    /**
     * Les comptes dont l'e-mail vérifié (compte Auth) figure dans
     * [Constants.ADMIN_EMAILS] sont toujours administrateurs, quelle que soit
     * la valeur stockée.
     */
    private fun avecRoleAdmin(user: User): User {
        val emailNormalise = auth.currentUser
            ?.takeIf { it.uid == user.id && it.isEmailVerified }
            ?.email
            ?.trim()
            ?.lowercase()
        return if (emailNormalise != null && emailNormalise in Constants.ADMIN_EMAILS) {
            // Only the returned copy is promoted; the stored role is not written back.
            user.copy(role = Role.ADMIN)
        } else {
            user
        }
    }

    /** Session déjà ouverte ? */
    suspend fun currentUser(): User? {
        val firebaseUser = auth.currentUser ?: return null
        val uid = firebaseUser.uid
        // Any failure reading or creating the profile gives null, which leads to the sign-out
        // below.
        val profil = runCatching {
            users.get(uid) ?: run {
                // Profil absent : on crée un profil minimal
                val nouveau = User(
                    id = uid,
                    email = firebaseUser.email ?: "",
                    prenom = (firebaseUser.email ?: "").substringBefore("@"),
                    role = Role.CLIENT
                )
                users.create(nouveau)
                nouveau
            }
        }.getOrNull()
        // A suspended or unreadable profile closes the session, so callers never get a signed-in
        // user without an active profile.
        if (profil != null && profil.statut == StatutCompte.ACTIF) {
            return avecRoleAdmin(profil)
        }
        auth.signOut()
        return null
    }

    suspend fun login(email: String, password: String): AppResult<User> = safeCall {
        val result = auth.signInWithEmailAndPassword(email.trim(), password).await()
        val authUser = result.user!!
        val profil = users.get(authUser.uid) ?: User(
            id = authUser.uid,
            email = authUser.email ?: email.trim(),
            prenom = (authUser.email ?: email).substringBefore("@"),
            role = Role.CLIENT
        ).also { users.create(it) }

        if (profil.statut != StatutCompte.ACTIF) {
            // Signing out before failing keeps a suspended account from staying authenticated.
            auth.signOut()
            error("Ce compte est suspendu.")
        }
        avecRoleAdmin(profil)
    }

    /**
     * Inscription : CLIENT et VENDEUR seulement. Le rôle ADMIN ne s'attribue
     * pas ici.
     */
    suspend fun register(
        nom: String,
        prenom: String,
        telephone: String,
        email: String,
        password: String,
        ville: String,
        role: Role
    ): AppResult<User> = safeCall {
        // The role is checked before the Auth account is created, so a rejected role leaves no
        // account behind.
        require(role == Role.CLIENT || role == Role.VENDEUR) {
            "Rôle non autorisé."
        }
        val result = auth.createUserWithEmailAndPassword(email.trim(), password).await()
        val authUser = result.user!!
        val profil = User(
            id = authUser.uid,
            nom = nom.trim(),
            prenom = prenom.trim(),
            telephone = telephone.trim(),
            email = email.trim(),
            role = role,
            ville = ville.trim()
        )
        // Si l'écriture du profil échoue, on supprime le compte Auth orphelin
        try {
            users.create(profil)
        } catch (e: Exception) {
            // The original error is rethrown after the rollback, so the caller still sees why
            // registration failed.
            authUser.delete().await()
            throw e
        }
        avecRoleAdmin(profil)
    }

    suspend fun resetPassword(email: String): AppResult<Unit> = safeCall {
        auth.sendPasswordResetEmail(email.trim()).await()
        Unit
    }

    fun logout() = auth.signOut()
}
