package com.galsalix.app

import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.rules.ExternalResource

/**
 * Empties the in-memory Firebase stand-ins, then seeds them, before MainActivity starts:
 * `@get:Rule(order = 0) val store = StoreRule { compte("a@b.cd", Role.ADMIN) }` ahead of
 * `@get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()`.
 */
class StoreRule(private val seed: TestStore.() -> Unit = {}) : ExternalResource() {
    override fun before() {
        TestStore.vider()
        TestStore.seed()
    }
}

object TestStore {
    val auth: FirebaseAuth get() = FirebaseAuth.getInstance()
    val db: FirebaseFirestore get() = FirebaseFirestore.getInstance()

    /** Creates an account and its profile; the account stays signed in. Returns its uid. */
    fun compte(
        email: String,
        role: Role = Role.CLIENT,
        motDePasse: String = "secret123",
        statut: StatutCompte = StatutCompte.ACTIF,
        prenom: String = email.substringBefore("@"),
    ): String = runBlocking {
        val uid = auth.createUserWithEmailAndPassword(email, motDePasse).await().user!!.uid
        db.collection("users").document(uid).set(
            User(id = uid, email = email, prenom = prenom, nom = "Test", telephone = "0812345678",
                ville = "Kinshasa", role = role, statut = statut)
        ).await()
        uid
    }

    fun connecter(email: String, motDePasse: String = "secret123") = runBlocking {
        auth.signInWithEmailAndPassword(email, motDePasse).await()
        Unit
    }

    fun deconnecter() = auth.signOut()

    /** Signs out and forgets every account and document (test classes share one JVM). */
    fun vider() {
        auth.signOut()
        champ(auth, "accounts").let { (it as MutableMap<*, *>).clear() }
        champ(champ(db, "store"), "collections").let { (it as MutableMap<*, *>).clear() }
    }

    private fun champ(o: Any, nom: String): Any =
        o.javaClass.getDeclaredField(nom).apply { isAccessible = true }.get(o)

    /** Writes the object built from a new document id into [collection]; returns that id. */
    fun <T : Any> ajouter(collection: String, id: String? = null, objet: (String) -> T): String = runBlocking {
        val ref = if (id == null) db.collection(collection).document() else db.collection(collection).document(id)
        ref.set(objet(ref.id)).await()
        ref.id
    }

    /** Reads a document back as [type] (null when absent). */
    fun <T> lire(collection: String, id: String, type: Class<T>): T? = runBlocking {
        db.collection(collection).document(id).get().await().toObject(type)
    }
}
