package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.StatutProduit
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Accès à Firestore pour les produits.
 */
class ProduitRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth,
) {

    private val col: CollectionReference = db.collection("produits")

    // Transforme un document Firestore en objet Produit.
    // toObject() ne remplit pas l'id du document : on le recopie
    // avec copy(id = ...), sinon le champ id resterait vide.
    private fun DocumentSnapshot.toProduit(): Produit? =
        toObject(Produit::class.java)?.copy(id = id)

    /**
     * Donne la liste des produits disponibles à l'achat,
     * éventuellement filtrée par ville et par catégorie.
     */
    suspend fun disponibles(
        ville: String? = null,
        categorieId: String? = null,
        limit: Long = 30
    ): AppResult<List<Produit>> = safeCall {

        var requete = col.whereEqualTo("statut", StatutProduit.DISPONIBLE.name)
        if (ville != null) requete = requete.whereEqualTo("ville", ville)
        if (categorieId != null) requete = requete.whereEqualTo("categorieId", categorieId)
        requete
            .limit(limit)
            .get().await()
            .documents
            .mapNotNull { it.toProduit() }
    }

    /**
     * Va chercher un produit précis à partir de son identifiant.
     * S'il n'existe pas, on renvoie null au lieu de déclencher une erreur.
     */
    suspend fun parId(id: String): AppResult<Produit?> = safeCall {
        col.document(id).get().await().toProduit()
    }

    /**
     * Donne la liste des produits publiés par l'utilisateur connecté,
     * du plus récent au plus ancien.
     */
    suspend fun duVendeur(): AppResult<List<Produit>> = safeCall {

        val uid = auth.currentUser?.uid
            ?: throw IllegalStateException("Non connecté.")

        col.whereEqualTo("vendeurId", uid)
            .get().await()
            .documents
            .mapNotNull { it.toProduit() }
            // Si un produit n'a ni date de modif ni date de création,
            // il se retrouve à la fin.
            .sortedByDescending { it.dateModification ?: it.dateCreation }
    }
    // ══════════════════════════════════════════════════════════════════════
    // VENDEUR
    // ══════════════════════════════════════════════════════════════════════

    private fun Produit.verifier() {

        require(nom.isNotBlank()) { "Le nom du produit est obligatoire." }

        require(prix > 0) { "Le prix doit être supérieur à 0." }

        require(quantiteDisponible >= 0) { "La quantité ne peut pas être négative." }
    }

    /**
     * Publie un nouveau produit.
     *
     * On ne se contente pas de dire "voici le vendeur", on RELIT qui est
     * connecté. Comme ça, personne ne peut publier à la place de quelqu'un
     * d'autre.
     */
    suspend fun creer(p: Produit): AppResult<String> = safeCall {

        val uid = auth.currentUser?.uid
            ?: throw IllegalStateException("Non connecté.")

        p.verifier()

        val ref = col.document()

        ref.set(p.copy(id = ref.id, vendeurId = uid, statut = StatutProduit.EN_ATTENTE_VALIDATION)).await()
        ref.id
    }

    /**
     * Modifie un produit. Je vérifie d'abord que le produit est bien à moi,
     * sinon n'importe qui pourrait changer le prix d'un autre vendeur juste
     * en connaissant l'identifiant du document.
     */
    suspend fun modifier(p: Produit): AppResult<Unit> = safeCall {

        val uid = auth.currentUser?.uid
            ?: throw IllegalStateException("Non connecté.")

        require(p.vendeurId == uid) { "Ce produit ne vous appartient pas." }

        val existant = col.document(p.id).get().await().toProduit()
        require(existant != null && existant.vendeurId == uid) { "Ce produit ne vous appartient pas." }

        p.verifier()

        // Only hiding (a draft) comes from the form; any other status starts from the stored one.
        val nouveauStatut = when(if (p.statut == StatutProduit.INACTIF) p.statut else existant.statut){
            StatutProduit.DISPONIBLE,StatutProduit.RUPTURE-> if (p.quantiteDisponible > 0) StatutProduit.DISPONIBLE else StatutProduit.RUPTURE
            StatutProduit.INACTIF -> StatutProduit.INACTIF
            else -> StatutProduit.EN_ATTENTE_VALIDATION
        }

        col.document(p.id).set(p.copy(statut = nouveauStatut)).await()
    }

    /**
     * Change le statut.
     *
     * Comme on modifie seulement un champ, on utilise update() plutôt que
     * de réécrire tout le produit avec set().
     */
    suspend fun changerStatut(id: String, statut: StatutProduit): AppResult<Unit> = safeCall {
        col.document(id).update("statut", statut.name).await()
    }

    /**
     * Donne les produits disponibles d'une boutique précise.
     */
    suspend fun parBoutique(boutiqueId: String): AppResult<List<Produit>> = safeCall {
        col.whereEqualTo("statut", StatutProduit.DISPONIBLE.name)
            .whereEqualTo("boutiqueId", boutiqueId)
            .get().await()
            .documents
            .mapNotNull { it.toProduit() }
    }



}
