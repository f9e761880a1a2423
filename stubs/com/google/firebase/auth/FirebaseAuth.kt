// In-memory stand-in for Firebase Authentication (not the real SDK), used so the app runs and is
// tested without Google services.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom

/**
 * E-mail and password accounts kept in memory for the life of the process. Every Task it returns
 * is already complete; errors are failed Tasks, so `await()` throws them.
 */
class FirebaseAuth private constructor() {

    /** Called once when registered, with the current state, then after every sign-in or sign-out. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val user: FirebaseUser, val password: String)

    private val lock = Any()
    private val accounts = HashMap<String, Account>() // key: normalised e-mail
    private val listeners = ArrayList<AuthStateListener>()
    private var user: FirebaseUser? = null

    val currentUser: FirebaseUser?
        get() = synchronized(lock) { user }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (!isEmail(email)) return failed(MSG_EMAIL)
        val signedIn = synchronized(lock) {
            val account = accounts[normalise(email)]
            if (account == null || account.password != password) {
                return failed("E-mail ou mot de passe incorrect.")
            }
            user = account.user
            account.user
        }
        notifyListeners()
        return Tasks.forResult(AuthResult(signedIn))
    }

    /** Creates the account and signs it in, as Firebase does. */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (!isEmail(email)) return failed(MSG_EMAIL)
        if (password.length < 6) return failed("Le mot de passe doit contenir au moins 6 caractères.")
        val created = synchronized(lock) {
            val key = normalise(email)
            if (key in accounts) return failed("Cette adresse e-mail est déjà utilisée par un autre compte.")
            val newUser = FirebaseUser(this, newUid(), key)
            accounts[key] = Account(newUser, password)
            user = newUser
            newUser
        }
        notifyListeners()
        return Tasks.forResult(AuthResult(created))
    }

    /** Nothing is sent; only checks that the address belongs to an account. */
    fun sendPasswordResetEmail(email: String): Task<Void> {
        if (!isEmail(email)) return failed(MSG_EMAIL)
        val known = synchronized(lock) { normalise(email) in accounts }
        return if (known) Tasks.forResult(null) else failed("Aucun compte n'utilise cette adresse e-mail.")
    }

    fun signOut() {
        synchronized(lock) { user = null }
        notifyListeners()
    }

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) { listeners.add(listener) }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(lock) { listeners.remove(listener) }
    }

    /** Backs [FirebaseUser.delete]: removes the account and signs it out if it is the current one. */
    internal fun deleteAccount(target: FirebaseUser): Task<Void> {
        val wasCurrent = synchronized(lock) {
            val key = accounts.entries.firstOrNull { it.value.user.uid == target.uid }?.key
                ?: return failed("Ce compte n'existe plus.")
            accounts.remove(key)
            val current = user?.uid == target.uid
            if (current) user = null
            current
        }
        if (wasCurrent) notifyListeners()
        return Tasks.forResult(null)
    }

    /** Listeners run outside the lock, so they may call back into this object. */
    private fun notifyListeners() {
        val toCall = synchronized(lock) { listeners.toList() }
        toCall.forEach { it.onAuthStateChanged(this) }
    }

    private fun <T> failed(message: String): Task<T> = Tasks.forException(Exception(message))

    private fun normalise(email: String) = email.trim().lowercase()

    private fun isEmail(email: String) = EMAIL.matches(email.trim())

    private fun newUid(): String = (1..28).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")

    companion object {
        private const val MSG_EMAIL = "L'adresse e-mail est mal formée."
        private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val random = SecureRandom()
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}
