/*
 * Reads and writes customer orders in Firestore for three roles: the signed-in client, the seller
 * and the delivery person. Every method runs inside safeCall and returns an AppResult. The list
 * queries filter the commandes collection on one user-id field, rebuild each Commande with its
 * document id, and sort by dateCommande, newest first. passer and assignerLivreur group their
 * writes into a single batch, together with notifications built by ajouterNotif. The status
 * methods update one field of an existing order document.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Calendar

class CommandeRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth,
) {
    /**
     * The orders and payments collections are resolved once; certificates are addressed by
     * computed ids inside passer.
     */
    private val col = db.collection("commandes")
    private val paiements = db.collection("paiements")

    suspend fun mesCommandes(): AppResult<List<Commande>> = safeCall {
        // The signed-in user's uid is the only filter, so a client sees only orders where clientId
        // matches.
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        col.whereEqualTo("clientId", uid).get().await()
            .documents.mapNotNull { it.toObject(Commande::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCommande }
    }

    /**
     * Client — passe une commande. Une commande par boutique (panier groupé). Si un paiement
     * Mobile Money est saisi, un [Paiement] « EN_ATTENTE » est créé dans le même lot
     * d'écriture ; sinon la commande part avec paiement « INITIE ».
     *
     * @param boutiqueNoms id boutique → nom, utilisé pour le certificat ; à défaut de nom
     *   disponible, le certificat porte un nom vide.
     */
    suspend fun passer(
        commandes: List<Commande>,
        paiement: DemandePaiement?,
        boutiqueNoms: Map<String, String> = emptyMap(),
    ): AppResult<List<CommandePassee>> = safeCall {
        // The checks run before any batch is built, so a signed-out user or an empty cart writes
        // nothing.
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        require(commandes.isNotEmpty()) { "Votre panier est vide." }

        // The payments, certificates, orders and notifications for the whole cart go into this one
        // batch and are written only by the commit after the map.
        val batch = db.batch()
        val passees = commandes.map { cmd ->
            val cmdRef = col.document()
            // Stays null when no payment is given, and CommandePassee then carries a null
            // reference.
            var reference: String? = null

            if (paiement != null) {
                val payRef = paiements.document()
                // Référence de paiement dérivée de l'id du document paiement
                reference = "ACM-" + payRef.id.take(8).uppercase()
                batch.set(payRef, Paiement(
                    id = payRef.id,
                    commandeId = cmdRef.id,
                    clientId = uid,
                    montant = cmd.montantTotal,
                    monnaie = cmd.devise,
                    fournisseur = paiement.fournisseur,
                    numeroPayeur = paiement.numero,
                    referenceOperateur = reference,
                    statut = StatutPaiement.EN_ATTENTE
                ))
            }

            // Certificat « ACM-année-XXXXXXXX », un par commande
            val annee = Calendar.getInstance().get(Calendar.YEAR)
            // The certificate id joins the current year and the first eight uppercased characters
            // of the order id: order id abcd1234xyz gives ACM-<year>-ABCD1234, and the order
            // stores this id as numeroCertificat.
            val certRef = db.collection("certificats").document("ACM-$annee-${cmdRef.id.take(8).uppercase()}")
            // Each article line reads as quantity × name, with the variant in brackets only when
            // it is not blank, for example 2 × Robe (M).
            batch.set(certRef, Certificat(
                numero = certRef.id,
                commandeId = cmdRef.id,
                clientId = uid,
                boutiqueId = cmd.boutiqueId,
                boutiqueNom = boutiqueNoms[cmd.boutiqueId].orEmpty(),
                articles = cmd.lignes.map { "${it.quantite} × ${it.nom}${if (it.variante.isBlank()) "" else " (${it.variante})"}" },
                montant = cmd.montantTotal,
                devise = cmd.devise
            ))

            // clientId, id and both statuses are overwritten here, so values set by the caller for
            // these fields are ignored.
            batch.set(cmdRef, cmd.copy(
                id = cmdRef.id, clientId = uid,
                numeroCertificat = certRef.id,
                statutPaiement = if (paiement != null) StatutPaiement.EN_ATTENTE else StatutPaiement.INITIE,
                statutCommande = StatutCommande.EN_ATTENTE
            ))

            // → Boutique
            ajouterNotif(db, batch, cmd.vendeurId, uid,
                "🛒 Nouvelle commande", "${cmd.lignes.sumOf { it.quantite }} article(s) · ${"%.2f".format(cmd.montantTotal)} ${cmd.devise}", "COMMANDE")

            // Collected for the caller, but the documents exist only after the commit succeeds.
            CommandePassee(cmdRef.id, reference, cmd.montantTotal, cmd.devise)
        }

        batch.commit().await()
        passees
    }

    /**
     * The same query as mesCommandes, filtered on vendeurId, so a seller sees the orders placed in
     * their shop.
     */
    suspend fun commandesVendeur(): AppResult<List<Commande>> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        col.whereEqualTo("vendeurId", uid).get().await()
            .documents.mapNotNull { it.toObject(Commande::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCommande }
    }

    /**
     * Only orders already given a livreurId by assignerLivreur can appear here.
     */
    suspend fun commandesLivreur(): AppResult<List<Commande>> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        col.whereEqualTo("livreurId", uid).get().await()
            .documents.mapNotNull { it.toObject(Commande::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCommande }
    }

    /** Vendeur — assigne un livreur à une commande. */
    suspend fun assignerLivreur(c: Commande, livreurId: String, livreurNom: String): AppResult<Unit> = safeCall {
        val uid = auth.currentUser?.uid ?: error("Non connecté.")
        val batch = db.batch()
        // Both the assignment and the two notifications are committed together.
        batch.update(col.document(c.id), mapOf("livreurId" to livreurId, "livreurNom" to livreurNom))
        ajouterNotif(db, batch, livreurId, uid, "🚚 Nouvelle livraison", c.adresseLivraison, "COMMANDE")
        ajouterNotif(db, batch, c.clientId, uid, "🚚 Livreur assigné", "$livreurNom livrera votre commande ${c.id.take(8).uppercase()}.", "COMMANDE")
        batch.commit().await()
    }

    suspend fun toutes(limite: Long = 300): AppResult<List<Commande>> = safeCall {
        // No filter is applied, and the limit comes before the client-side sort, so the list is
        // not guaranteed to hold the newest orders.
        col.limit(limite).get().await().documents.mapNotNull { it.toObject(Commande::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateCommande }
    }

    /** Annule une commande. */
    suspend fun annuler(id: String): AppResult<Unit> = changerStatut(id, StatutCommande.ANNULEE)

    suspend fun changerStatut(id: String, statut: StatutCommande): AppResult<Unit> = safeCall {
        // The status is stored as the enum name, the same form that toObject reads back.
        col.document(id).update("statutCommande", statut.name).await()
    }

    /** Marque le paiement de la commande comme confirmé. */
    suspend fun marquerPayee(id: String): AppResult<Unit> = safeCall {
        col.document(id).update("statutPaiement", "CONFIRME").await()
    }
}
