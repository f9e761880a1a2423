/*
 * Backs the admin screen by holding one read-only state flow per section (statistics, pending
 * shops, products, payments and withdrawals, orders, users, categories and the commission rate),
 * plus a loading flag and a one-shot message. rafraichir fills every section at once and runs at
 * construction. Each admin action goes through action, which calls a repository, shows a success
 * or error message and reloads every section after a success. Some actions also send a
 * notification through the social repository, and only after the repository reports success.
 */
package com.galsalix.app.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Paiement
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutCompte
import com.galsalix.app.data.model.User
import com.galsalix.app.data.repository.AdminRepository
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.FinanceRepository
import com.galsalix.app.data.repository.StatsAdmin
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** ViewModel de l'espace Admin : valide boutiques/produits, gère commandes,
 *  paiements, retraits, utilisateurs et catégories. */
class AdminViewModel(
    private val admin: AdminRepository,
    private val commandeRepo: CommandeRepository,
    private val financeRepo: FinanceRepository
) : ViewModel() {
    /**
     * The commission rate is a fraction, not a percentage: changerTaux divides by 100, so 0.05
     * means 5 %. This default stays until rafraichir reads the stored rate.
     */
    private val _retraits = MutableStateFlow<List<Retrait>>(emptyList())
    val retraits = _retraits.asStateFlow()
    private val _taux = MutableStateFlow(0.05)
    val tauxCommission = _taux.asStateFlow()

    /**
     * Only rafraichir writes these lists. The public flows are read-only views of them.
     */
    private val _stats = MutableStateFlow(StatsAdmin())
    val stats = _stats.asStateFlow()
    private val _boutiques = MutableStateFlow<List<Boutique>>(emptyList())
    val boutiquesEnAttente = _boutiques.asStateFlow()
    private val _produits = MutableStateFlow<List<Produit>>(emptyList())
    val produitsEnAttente = _produits.asStateFlow()
    private val _commandes = MutableStateFlow<List<Commande>>(emptyList())
    val commandes = _commandes.asStateFlow()
    private val _paiements = MutableStateFlow<List<Paiement>>(emptyList())
    val paiements = _paiements.asStateFlow()
    private val _utilisateurs = MutableStateFlow<List<User>>(emptyList())
    val utilisateurs = _utilisateurs.asStateFlow()
    private val _categories = MutableStateFlow<List<Categorie>>(emptyList())
    val categories = _categories.asStateFlow()

    /**
     * chargement is true while rafraichir runs. message holds one pending text until messageVu
     * clears it.
     */
    private val _chargement = MutableStateFlow(false)
    val chargement = _chargement.asStateFlow()
    private val _message = MutableStateFlow<String?>(null)
    val message = _message.asStateFlow()

    init { rafraichir() }

    /** Called once the snackbar has shown the message, so it is not shown again. */
    fun messageVu() { _message.value = null }

    /**
     * Taken straight from AppContainer rather than the constructor. It is used only to notify
     * users after a successful action.
     */
    private val social = AppContainer.socialRepository

    fun rafraichir() {
        viewModelScope.launch {
            _chargement.value = true
            // Chaque section est chargée en parallèle : une erreur sur l'une
            // n'empêche pas d'afficher les autres, et seule la première
            // erreur est signalée.
            var erreur: String? = null
            // On success the section receives the new data. On error only the first message is
            // kept, and that section keeps its previous value, which is an empty list on the first
            // load.
            fun <T> appliquer(res: AppResult<T>, assigner: (T) -> Unit) {
                when (res) {
                    is AppResult.Success -> assigner(res.data)
                    is AppResult.Error -> if (erreur == null) erreur = res.message
                }
            }
            // All eight requests start before any await, so they run concurrently. The awaits
            // below run in a fixed order, so the reported error is the first in that order, not
            // the first to finish.
            val sS = async { admin.stats() }
            val sB = async { admin.boutiquesEnAttente() }
            val sP = async { admin.produitsEnAttente() }
            val sC = async { commandeRepo.toutes() }
            val sPay = async { admin.paiementsEnAttente() }
            val sU = async { admin.utilisateurs() }
            val sCat = async { admin.categories() }
            val sRet = async { financeRepo.retraitsEnAttente() }
            // The rate is assigned directly rather than through appliquer, so it bypasses the
            // error collection.
            _taux.value = financeRepo.tauxCommission()
            appliquer(sS.await()) { _stats.value = it }
            appliquer(sB.await()) { _boutiques.value = it }
            appliquer(sP.await()) { _produits.value = it }
            appliquer(sC.await()) { _commandes.value = it }
            appliquer(sPay.await()) { _paiements.value = it }
            appliquer(sU.await()) { _utilisateurs.value = it }
            appliquer(sCat.await()) { _categories.value = it }
            appliquer(sRet.await()) { _retraits.value = it }
            erreur?.let { _message.value = "Certaines données n'ont pas pu être chargées : $it" }
            // Cleared only after every await has returned.
            _chargement.value = false
        }
    }

    /**
     * also returns the repository result unchanged, so action still sees the real outcome. The
     * amount uses two decimals in the default locale: 1500.0 gives "1500.00", or "1500,00" in
     * French.
     */
    fun traiterRetrait(r: Retrait, paye: Boolean) = action(if (paye) "Retrait marqué payé." else "Retrait refusé.") {
        financeRepo.traiterRetrait(r.id, paye).also {
            if (it is AppResult.Success)
                social.envoyer(r.vendeurId,
                    if (paye) "💰 Retrait payé" else "Retrait refusé",
                    "${String.format("%.2f", r.montant)} ${r.devise} vers ${r.numero}", "RETRAIT")
        }
    }

    /**
     * The percentage is converted to a fraction before saving: 7.5 is stored as 0.075, and the
     * message shows "7.5 %".
     */
    fun changerTaux(pourcentage: Double) = action("Commission mise à jour : ${String.format("%.1f", pourcentage)} %") {
        financeRepo.changerTauxCommission(pourcentage / 100.0)
    }

    /**
     * A success shows ok and reloads every section so the lists reflect the change. An error shows
     * the repository's message and reloads nothing.
     */
    private fun action(ok: String, bloc: suspend () -> AppResult<Unit>) {
        viewModelScope.launch {
            when (val res = bloc()) {
                is AppResult.Success -> { _message.value = ok; rafraichir() }
                is AppResult.Error -> _message.value = res.message
            }
        }
    }

    /**
     * The shop owner is notified only if validation succeeded, with a different title and text for
     * approval and refusal.
     */
    fun validerBoutique(b: Boutique, ok: Boolean) = action(if (ok) "Boutique « ${b.nom} » validée." else "Boutique refusée.") {
        admin.validerBoutique(b.id, ok).also {
            if (it is AppResult.Success)
                social.envoyer(b.proprietaireId, if (ok) "✅ Boutique validée" else "Boutique refusée",
                    if (ok) "« ${b.nom} » est en ligne sur AllCongoMarkets !" else "Vérifiez vos informations dans l'onglet Boutique.",
                    "VALIDATION")
        }
    }
    /**
     * Unlike validerBoutique, the whole product is passed to the repository, not just its id.
     */
    fun validerProduit(p: Produit, ok: Boolean) = action(if (ok) "Produit publié." else "Produit refusé.") {
        admin.validerProduit(p, ok).also {
            if (it is AppResult.Success)
                social.envoyer(p.vendeurId, if (ok) "✅ Produit publié" else "Produit refusé",
                    p.nom, "VALIDATION")
        }
    }
    /**
     * The courier name is first and last name, trimmed. If both are empty, " " trims to blank and
     * the email is used instead.
     */
    fun assignerLivreur(c: Commande, u: User) = action("Commande confiée à ${u.prenom} ${u.nom}.") {
        commandeRepo.assignerLivreur(c, u.id, "${u.prenom} ${u.nom}".trim().ifBlank { u.email })
    }
    fun publierVersion(code: Long, url: String) = action("Mise à jour publiée : les utilisateurs seront prévenus à l'ouverture de l'appli.") { financeRepo.publierVersion(code, url) }
    fun changerStatutCommande(c: Commande, s: StatutCommande) = action("Commande mise à jour.") { commandeRepo.changerStatut(c.id, s) }
    /**
     * The client is notified with the operator reference only after the repository accepts the
     * decision.
     */
    fun traiterPaiement(p: Paiement, ok: Boolean) = action(if (ok) "Paiement confirmé." else "Paiement marqué en échec.") {
        admin.traiterPaiement(p, ok).also {
            if (it is AppResult.Success)
                social.envoyer(p.clientId, if (ok) "💳 Paiement confirmé" else "Paiement non reçu",
                    "Référence ${p.referenceOperateur}", "PAIEMENT")
        }
    }
    /**
     * The boolean maps to SUSPENDU when true and ACTIF when false.
     */
    fun suspendre(u: User, suspendre: Boolean) = action(if (suspendre) "Compte suspendu." else "Compte réactivé.") {
        admin.changerStatutUtilisateur(u.id, if (suspendre) StatutCompte.SUSPENDU else StatutCompte.ACTIF)
    }
    fun changerRole(u: User, r: Role) = action("Rôle mis à jour.") { admin.changerRole(u.id, r) }
    fun ajouterCategorie(nom: String, icone: String) = action("Catégorie ajoutée.") { admin.ajouterCategorie(nom, icone) }
    fun activerCategorie(c: Categorie, actif: Boolean) = action(if (actif) "Catégorie activée." else "Catégorie masquée.") { admin.activerCategorie(c.id, actif) }

    /**
     * The factory ignores modelClass and always builds an AdminViewModel, so the unchecked cast
     * holds only when it is requested for that class.
     */
    companion object {
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                AdminViewModel(
                    AppContainer.adminRepository,
                    AppContainer.commandeRepository,
                    AppContainer.financeRepository
                ) as T
        }
    }
}
