/*
 * Wraps Firestore access for paid shop features: subscription requests, shop video links, paid
 * ads, certificate lookup, API keys and one shared bank-details document. A seller files a request
 * tagged with their signed-in uid and a transfer reference. A later processing call changes its
 * status and writes the seller's notification in the same batch; for subscriptions it also updates
 * the shop's plan. Writers return AppResult through safeCall, so failed require checks and
 * Firestore errors come back as results. Readers built on runCatching fall back to a default
 * object, null or an empty list instead. Every method that calls uid() needs a signed-in user.
 */
package com.galsalix.app.data.repository

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.safeCall
import com.galsalix.app.data.model.Abonnement
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.CleApi
import com.galsalix.app.data.model.Forfait
import com.galsalix.app.data.model.InfosBancaires
import com.galsalix.app.data.model.PRIX_PUB_PAR_JOUR
import com.galsalix.app.data.model.Publicite
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.util.Date

/**
 * Forfait Pro : abonnements payés par virement, vidéos de boutique, publicités,
 * vérification de certificats et clés API.
 */
class ProRepository(
    private val db: FirebaseFirestore,
    private val auth: FirebaseAuth
) {
    private val abonnements = db.collection("abonnements")
    private val pubs = db.collection("publicites")
    private val certificats = db.collection("certificats")
    private val cles = db.collection("apiKeys")
    private val boutiques = db.collection("boutiques")
    /**
     * One fixed document shared by every caller; it is read and overwritten as a whole.
     */
    private val banque = db.collection("parametres").document("banque")
    /**
     * Throws IllegalStateException when nobody is signed in; safeCall turns that into a failed
     * result, and runCatching readers turn it into null or an empty list.
     */
    private fun uid(): String = auth.currentUser?.uid ?: error("Non connecté.")

    // ---------------------------------------------------------------------
    // Coordonnées bancaires
    // ---------------------------------------------------------------------

    suspend fun infosBancaires(): InfosBancaires =
        runCatching { banque.get().await().toObject(InfosBancaires::class.java) }
            .getOrNull() ?: InfosBancaires()

    /**
     * set replaces the whole bank document, so fields absent from i are removed.
     */
    suspend fun enregistrerInfosBancaires(i: InfosBancaires): AppResult<Unit> = safeCall {
        banque.set(i).await()
    }

    // ---------------------------------------------------------------------
    // Abonnement
    // ---------------------------------------------------------------------

    suspend fun demanderAbonnement(
        b: Boutique, f: Forfait, mois: Int, reference: String
    ): AppResult<Unit> = safeCall {
        // Checked before any write; the reference is also stored trimmed.
        require(reference.isNotBlank()) { "Indiquez la référence de votre virement." }
        val doc = abonnements.document()
        val batch = db.batch()
        batch.set(doc, Abonnement(
            id = doc.id, vendeurId = uid(),
            boutiqueId = b.id, boutiqueNom = b.nom,
            forfait = f, mois = mois,
            montant = (f.prixMensuel * mois).toDouble(),
            referenceVirement = reference.trim()
        ))
        batch.commit().await()
    }

    suspend fun mesAbonnements(): AppResult<List<Abonnement>> = safeCall {
        // Filtered only by seller; the newest-first order is applied in memory after the fetch.
        abonnements.whereEqualTo("vendeurId", uid()).get().await()
            .documents.mapNotNull { it.toObject(Abonnement::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateDemande }
    }

    /**
     * Returns every seller's pending requests, in no particular order.
     */
    suspend fun abonnementsEnAttente(): AppResult<List<Abonnement>> = safeCall {
        abonnements.whereEqualTo("statut", "EN_ATTENTE").get().await()
            .documents.mapNotNull { it.toObject(Abonnement::class.java)?.copy(id = it.id) }
    }

    /**
     * Accepter active le forfait de la boutique pour la durée payée et applique
     * sa commission ; refuser marque l'abonnement refusé. Le vendeur est notifié
     * dans les deux cas.
     */
    suspend fun traiterAbonnement(a: Abonnement, accepter: Boolean): AppResult<Unit> = safeCall {
        val batch = db.batch()
        // Queued writes take effect only at the commit below, so status, shop plan and
        // notification are applied together or not at all.
        batch.update(abonnements.document(a.id), "statut", if (accepter) "ACTIF" else "REFUSE")
        if (accepter) {
            // On prolonge à partir de l'expiration en cours si elle est encore à venir.
            val courant = boutiques.document(a.boutiqueId).get().await()
                .getDate("forfaitExpireLe")
            // Extends from a still-future expiry, otherwise from now. With an expiry of 10 March,
            // a current date of 1 March and mois 2, the result is 10 May. Calendar clamps the day,
            // so 31 January plus one month lands at the end of February.
            val fin = java.util.Calendar.getInstance().apply {
                time = if (courant != null && courant.after(Date())) courant else Date()
                add(java.util.Calendar.MONTH, a.mois)
            }.time
            // The plan is stored by enum name, next to its commission rate and the new expiry.
            batch.update(boutiques.document(a.boutiqueId), mapOf(
                "forfait" to a.forfait.name,
                "tauxCommission" to a.forfait.commission,
                "forfaitExpireLe" to fin
            ))
        }
        // The seller receives the notification and the current user is recorded as its sender.
        ajouterNotif(db, batch, a.vendeurId, uid(),
            if (accepter) "🎉 Forfait ${a.forfait.libelle} activé" else "Abonnement refusé",
            if (accepter) "Merci ! Profitez de vos nouveaux avantages." else "Le virement n'a pas été reçu. Contactez le support.",
            type = "PAIEMENT")
        batch.commit().await()
    }

    // ---------------------------------------------------------------------
    // Vidéos (liens)
    // ---------------------------------------------------------------------

    /**
     * @param videos liens vidéo ; ils remplacent la liste existante.
     */
    suspend fun enregistrerVideos(b: Boutique, videos: List<String>): AppResult<Unit> = safeCall {
        // A plan with maxVideos 0 rejects any non-empty list, but an empty list passes and clears
        // the shop's videos.
        require(videos.size <= b.forfait.maxVideos) {
            if (b.forfait.maxVideos == 0) "Les vidéos sont disponibles à partir du forfait Pro."
            else "Votre forfait permet ${b.forfait.maxVideos} vidéo(s)."
        }
        // Only an "http" prefix is checked, and an empty list passes.
        require(videos.all { it.startsWith("http") }) { "Chaque vidéo doit être un lien (https://…)." }
        // Overwrites the videos field instead of appending to it.
        boutiques.document(b.id).update("videos", videos).await()
    }

    // ---------------------------------------------------------------------
    // Publicité
    // ---------------------------------------------------------------------

    suspend fun demanderPub(p: Publicite): AppResult<Unit> = safeCall {
        require(p.titre.isNotBlank()) { "Donnez un titre à votre publicité." }
        // Both bounds are inclusive, so 1 and 90 are accepted.
        require(p.jours in 1..90) { "Durée entre 1 et 90 jours." }
        require(p.referenceVirement.isNotBlank()) { "Indiquez la référence de votre virement." }
        val doc = pubs.document()
        // The id, seller, status and amount set by the caller are replaced. For example, 30 days
        // costs 30 × PRIX_PUB_PAR_JOUR.
        doc.set(p.copy(id = doc.id, vendeurId = uid(), statut = "EN_ATTENTE",
            montant = PRIX_PUB_PAR_JOUR * p.jours)).await()
    }

    /** Mes publicités, de toutes périodes, les plus récentes d'abord. */
    suspend fun mesPubs(): AppResult<List<Publicite>> = safeCall {
        pubs.whereEqualTo("vendeurId", uid()).get().await()
            .documents.mapNotNull { it.toObject(Publicite::class.java)?.copy(id = it.id) }
            .sortedByDescending { it.dateDemande }
    }

    /** Publicités en attente de validation. */
    suspend fun pubsEnAttente(): AppResult<List<Publicite>> = safeCall {
        pubs.whereEqualTo("statut", "EN_ATTENTE").get().await()
            .documents.mapNotNull { it.toObject(Publicite::class.java)?.copy(id = it.id) }
    }

    /** Les publicités actives et encore dans les délais, pour les afficher sur le marché. */
    suspend fun pubsActives(): List<Publicite> = runCatching {
        // Taken once, so every ad is compared against the same instant.
        val maintenant = Date()
        pubs.whereEqualTo("statut", "ACTIVE").get().await()
            .documents.mapNotNull { it.toObject(Publicite::class.java)?.copy(id = it.id) }
            // On écarte celles dont la date de fin est passée ; sans date de fin, elles restent.
            .filter { it.dateFin?.after(maintenant) ?: true }
    }.getOrDefault(emptyList())

    suspend fun traiterPub(p: Publicite, accepter: Boolean): AppResult<Unit> = safeCall {
        // La date de fin part de l'acceptation.
        val fin = java.util.Calendar.getInstance().apply {
            // Counted from this call, so 7 days after an acceptance made now. It is computed on
            // refusal too but written only on acceptance.
            add(java.util.Calendar.DAY_OF_YEAR, p.jours)
        }.time
        val batch = db.batch()
        batch.update(pubs.document(p.id),
            if (accepter) mapOf("statut" to "ACTIVE", "dateFin" to fin)
            else mapOf("statut" to "REFUSEE"))
        ajouterNotif(db, batch, p.vendeurId, uid(),
            if (accepter) "📣 Publicité en ligne" else "Publicité refusée", p.titre, type = "PAIEMENT")
        batch.commit().await()
    }

    // ---------------------------------------------------------------------
    // Vérification de certificat
    // ---------------------------------------------------------------------

    /** Null si aucun certificat ne correspond au numéro ou en cas d'erreur. */
    suspend fun verifierCertificat(numero: String): Certificat? = runCatching {
        // The number is trimmed and upper-cased to form the document id, so " ab12 " and "AB12"
        // find the same certificate.
        certificats.document(numero.trim().uppercase()).get().await()
            .toObject(Certificat::class.java)
    }.getOrNull()

    // ---------------------------------------------------------------------
    // Clé API
    // ---------------------------------------------------------------------

    suspend fun maCleApi(): CleApi? = runCatching {
        // Returns just one active key; which one is not specified if several exist.
        cles.whereEqualTo("vendeurId", uid()).whereEqualTo("actif", true).limit(1).get().await()
            .documents.firstOrNull()?.toObject(CleApi::class.java)
    }.getOrNull()

    /** Une seule clé active à la fois : en émettre une nouvelle coupe les autres. */
    suspend fun genererCleApi(b: Boutique): AppResult<CleApi> = safeCall {
        // Checked before any read or write, so a plan without API access changes nothing.
        require(b.forfait.api) { "L'API est disponible à partir du forfait Classe B." }
        val vendeur = uid()
        val batch = db.batch()
        // Every key of the seller is queued for deactivation, including ones already inactive;
        // these reads happen before the batch commits.
        cles.whereEqualTo("vendeurId", vendeur).get().await()
            .documents.forEach { batch.update(it.reference, "actif", false) }

        // 40 caractères tirés d'un alphabet sans I, O, l, 0 ni 1.
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789"
        // SecureRandom draws each character independently by a uniform index into the 57-character
        // alphabet.
        val aleatoire = java.security.SecureRandom()
        val corps = (1..40).map { alphabet[aleatoire.nextInt(alphabet.length)] }.joinToString("")
        val cle = CleApi(
            cle = "acm_$corps", vendeurId = vendeur,
            boutiqueId = b.id, actif = true
        )
        // La clé sert d'identifiant au document.
        batch.set(cles.document(cle.cle), cle)
        // Deactivating the old keys and storing the new one commit together.
        batch.commit().await()
        // Returns the full key so the caller can show it.
        cle
    }
}
