/*
 * Admin dashboard operations run directly against Firestore collections: server-side counts for
 * the statistics, lists of shops, products and payments awaiting review, and status, role or flag
 * updates on single documents. Every public method wraps its body in safeCall and returns an
 * AppResult, suspending on each Firestore task with await. Statuses are written as enum names, the
 * same strings the pending-item queries filter on.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.model.StatutValidation
import com.galsalix.app.data.model.User
import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

import kotlinx.coroutines.tasks.await

/** Opérations du tableau de bord administrateur. */
class AdminRepository(private val db: FirebaseFirestore) {

    private val users = db.collection("users")
    private val boutiques = db.collection("boutiques")
    private val produits = db.collection("produits")
    private val commandes = db.collection("commandes")
    private val paiements = db.collection("paiements")
    private val categories = db.collection("categories")

    /**
     * Uses a server-side count aggregation, so only the number is fetched, never the documents
     * themselves.
     */
    private suspend fun compter(q: Query): Long =
        q.count().get(AggregateSource.SERVER).await().count

    /**
     * The eight counts run one after another, each awaited before the next starts. Any count that
     * throws ends the block, so no partial stats object is built.
     */
    suspend fun stats(): AppResult<StatsAdmin> = safeCall {
        StatsAdmin(
            utilisateurs = compter(users),
            boutiques = compter(boutiques),
            boutiquesEnAttente = compter(boutiques.whereEqualTo("statutValidation", "EN_ATTENTE")),
            produitsEnLigne = compter(produits.whereEqualTo("statut", "DISPONIBLE")),
            produitsEnAttente = compter(produits.whereEqualTo("statut", "EN_ATTENTE_VALIDATION")),
            commandes = compter(commandes),
            commandesEnAttente = compter(commandes.whereEqualTo("statutCommande", "EN_ATTENTE")),
            paiementsEnAttente = compter(paiements.whereEqualTo("statut", "EN_ATTENTE"))
        )
    }

    suspend fun boutiquesEnAttente(): AppResult<List<Boutique>> = safeCall {
        // Documents that map to null are dropped, and the Firestore document id replaces whatever
        // id field was stored.
        boutiques.whereEqualTo("statutValidation", "EN_ATTENTE").get().await().documents
            .mapNotNull { it.toObject(Boutique::class.java)?.copy(id = it.id) }
    }

    suspend fun validerBoutique(id: String, approuver: Boolean): AppResult<Unit> = safeCall {
        // Rejecting stores REFUSEE, and the shop then no longer matches the pending query used
        // above.
        val statut = if (approuver) StatutValidation.APPROUVEE else StatutValidation.REFUSEE
        boutiques.document(id).update("statutValidation", statut.name).await()
    }

    suspend fun produitsEnAttente(): AppResult<List<Produit>> = safeCall {
        produits.whereEqualTo("statut", "EN_ATTENTE_VALIDATION").get().await().documents
            .mapNotNull { it.toObject(Produit::class.java)?.copy(id = it.id) }
    }

    suspend fun validerProduit(p: Produit, approuver: Boolean): AppResult<Unit> = safeCall {
        // Approval picks a status from stock: a quantity of 3 gives DISPONIBLE, while 0 or a
        // negative quantity gives RUPTURE. Rejection gives REFUSE whatever the stock.
        val statut = when {
            !approuver -> StatutProduit.REFUSE
            p.quantiteDisponible > 0 -> StatutProduit.DISPONIBLE
            else -> StatutProduit.RUPTURE
        }
        produits.document(p.id).update("statut", statut.name).await()
    }

    suspend fun utilisateurs(): AppResult<List<User>> = safeCall {
        // The 500-document limit applies before sorting, so the list holds the newest of those 500
        // fetched, not necessarily the newest users overall.
        users.limit(500).get().await().documents
            .mapNotNull { it.toObject(User::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCreation }
    }

    suspend fun changerStatutUtilisateur(uid: String, statut: StatutCompte): AppResult<Unit> = safeCall {
        users.document(uid).update("statut", statut.name).await()
    }

    suspend fun changerRole(uid: String, role: Role): AppResult<Unit> = safeCall {
        users.document(uid).update("role", role.name).await()
    }

    suspend fun categories(): AppResult<List<Categorie>> = safeCall {
        // Sorting on the lowercased name keeps the order case-insensitive.
        categories.get().await().documents
            .mapNotNull { it.toObject(Categorie::class.java)?.copy(id = it.id) }
            .sortedBy { it.nom.lowercase() }
    }

    suspend fun ajouterCategorie(nom: String, icone: String): AppResult<Unit> = safeCall {
        // The blank check runs before trimming, and a failed require throws
        // IllegalArgumentException with this message.
        require(nom.isNotBlank()) { "Le nom de la catégorie est obligatoire." }
        // document() with no argument generates the id locally, so it can be stored inside the
        // Categorie before the write.
        val doc = categories.document()
        doc.set(Categorie(id = doc.id, nom = nom.trim(), icone = icone.trim(), actif = true)).await()
    }

    suspend fun activerCategorie(id: String, actif: Boolean): AppResult<Unit> = safeCall {
        categories.document(id).update("actif", actif).await()
    }

    suspend fun paiementsEnAttente(): AppResult<List<Paiement>> = safeCall {
        paiements.whereEqualTo("statut", "EN_ATTENTE").get().await().documents
            .mapNotNull { it.toObject(Paiement::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCreation }
    }

    /** Confirme ou rejette un paiement et répercute le statut sur la commande. */
    suspend fun traiterPaiement(p: Paiement, confirme: Boolean): AppResult<Unit> = safeCall {
        val statut = if (confirme) StatutPaiement.CONFIRME else StatutPaiement.ECHEC
        // Both updates go into one batch, so the payment and its order are changed together or not
        // at all.
        val batch = db.batch()
        batch.update(
            paiements.document(p.id),
            mapOf("statut" to statut.name, "dateConfirmation" to FieldValue.serverTimestamp())
        )
        // If commandeId is blank, only the payment is updated.
        if (p.commandeId.isNotBlank()) {
            batch.update(commandes.document(p.commandeId), "statutPaiement", statut.name)
        }
        // The batch applies its writes only once commit completes.
        batch.commit().await()
    }
}
