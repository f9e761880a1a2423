/*
 * Holds all client-side screen state in private MutableStateFlows exposed read-only, and fills
 * them by launching repository calls in viewModelScope that map each AppResult to a UiState, a
 * CatalogueState copy or a transient message. The cart lives only in memory as LignePanier rows
 * keyed by product id plus variant string. Every quantity change goes through changerQuantite,
 * which caps the product's total across all its variants at quantiteDisponible. commander
 * validates the form synchronously, then splits the cart into one Commande per shop and currency
 * with per-line commission, sends them in one call, and clears the cart only on success.
 */
package com.galsalix.app.ui.client

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.core.UiState
import com.galsalix.app.core.isValidCongoPhone
import com.galsalix.app.data.model.Avis
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Certificat
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.LigneCommande
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Publicite
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.data.model.User
import com.galsalix.app.data.repository.AuthRepository
import com.galsalix.app.data.repository.BoutiqueRepository
import com.galsalix.app.data.repository.CategorieRepository
import com.galsalix.app.data.repository.ChatRepository
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.DemandePaiement
import com.galsalix.app.data.repository.FinanceRepository
import com.galsalix.app.data.repository.ProduitRepository
import com.galsalix.app.di.AppContainer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Agrège le panier ({@code List<LignePanier>}) en total PAR DEVISE : « 12 USD + 17 500 CDF ». */
fun List<LignePanier>.totauxParDevise(): Map<String, Double> =
    groupBy { it.produit.devise }.mapValues { (_, lignes) -> lignes.sumOf { it.total } }

/** Arrondi 2 décimales lisible (évite 19.990000000000002). */
fun arrondi(x: Double): Double = Math.round(x * 100.0) / 100.0

/**
 * ViewModel commun aux écrans client (catalogue, boutiques, panier, commandes).
 */
class ClientViewModel(
    private val produitRepo: ProduitRepository,
    private val categorieRepo: CategorieRepository,
    private val commandeRepo: CommandeRepository,
    private val authRepo: AuthRepository,
    private val boutiqueRepo: BoutiqueRepository,
    private val chatRepo: ChatRepository,
    private val financeRepo: FinanceRepository
) : ViewModel() {

    /** Commission par défaut, remplacée par le taux renvoyé par financeRepo. */
    private var tauxCommission = 0.05

    /* ---------- Favoris / wishlist ---------- */

    private val _favoris = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Product ids; basculerFavori changes this set before the server confirms and reverts it on
     * error.
     */
    val favoris = _favoris.asStateFlow()

    /* ---------- Marchés : liste des vitrines et page d'une boutique ---------- */

    private val _magasins = MutableStateFlow<UiState<List<Boutique>>>(UiState.Idle)
    val magasins = _magasins.asStateFlow()

    /**
     * Success pairs the shop with its products; a failed product lookup degrades to an empty list
     * instead of an error.
     */
    private val _pageBoutique = MutableStateFlow<UiState<Pair<Boutique, List<Produit>>>>(UiState.Idle)
    val pageBoutique = _pageBoutique.asStateFlow()

    /* ---------- Catalogue ---------- */

    private val _catalogue = MutableStateFlow(CatalogueState())
    /**
     * categorieId here decides what chargerProduits fetches, while recherche and tri only change
     * the derived lists.
     */
    val catalogue = _catalogue.asStateFlow()

    /** Produit affiché sur la fiche produit. */
    private val _detail = MutableStateFlow<UiState<Produit>>(UiState.Idle)
    /**
     * Filled straight from the in-memory catalogue or cart when possible, otherwise after a fetch.
     */
    val detail = _detail.asStateFlow()

    /* ---------- Panier ---------- */

    private val _panier = MutableStateFlow<List<LignePanier>>(emptyList())
    /**
     * Not persisted by this class; commander empties it after an order succeeds.
     */
    val panier = _panier.asStateFlow()

    /* ---------- Commande ---------- */

    private val _commande = MutableStateFlow<UiState<ResultatCommande>>(UiState.Idle)
    /**
     * Error is also used for form validation failures, and resetCommande puts it back to Idle.
     */
    val commande = _commande.asStateFlow()

    private val _mesCommandes = MutableStateFlow<UiState<List<Commande>>>(UiState.Idle)
    val mesCommandes = _mesCommandes.asStateFlow()

    /**
     * Stays null until currentUser returns, so the name-building code in donnerAvis and
     * contacterVendeur falls back to "Client" if it runs first.
     */
    private val _profil = MutableStateFlow<User?>(null)
    val profil = _profil.asStateFlow()

    /** Événement court (une seule fois) : message à afficher dans le Snackbar. */
    private val _message = MutableStateFlow<String?>(null)
    /**
     * Being a StateFlow, posting the same text twice in a row does not re-emit, so the view must
     * call messageVu after showing each message.
     */
    val message = _message.asStateFlow()

    /* ---------- Avis ---------- */

    private val socialRepo = AppContainer.socialRepository

    private val _avis = MutableStateFlow<List<Avis>>(emptyList())
    val avis = _avis.asStateFlow()

    private val _pubs = MutableStateFlow<List<Publicite>>(emptyList())
    val pubs = _pubs.asStateFlow()

    init {
        // Both loads start at construction; chargerProduits uses the initial null categorieId, so
        // all categories are fetched.
        chargerCategories(); chargerProduits()
        // Profil, commission et favoris chargés en arrière-plan
        viewModelScope.launch { _profil.value = authRepo.currentUser() }
        // Until this returns, the default 0.05 stays in place as the fallback rate for shops
        // without their own rate.
        viewModelScope.launch { tauxCommission = financeRepo.tauxCommission() }
        viewModelScope.launch { _favoris.value = financeRepo.mesFavoris() }
    }

    fun chargerCategories() {
        viewModelScope.launch {
            val r = categorieRepo.liste()
            // A failure is silently dropped and the previous categories stay.
            if (r is AppResult.Success)
                _catalogue.update { it.copy(categories = r.data) }
        }
    }

    fun chargerProduits() {
        viewModelScope.launch {
            // Clears the last error and raises the loading flag before the request, so the view
            // never shows a stale error next to a spinner.
            _catalogue.update { it.copy(chargement = true, erreur = null) }
            // categorieId is read when the coroutine runs, so choisirCategorie must store it
            // before calling; at most 100 products are requested.
            val r = produitRepo.disponibles(
                categorieId = _catalogue.value.categorieId,
                limit = 100
            )
            // update with a lambda keeps any search or sort change made while the request was
            // running.
            _catalogue.update { s ->
                when (r) {
                    is AppResult.Success -> s.copy(chargement = false, produits = r.data)
                    is AppResult.Error -> s.copy(chargement = false, erreur = r.message)
                }
            }
        }
    }

    fun choisirCategorie(id: String?) {
        // Re-selecting the current category, including null for all categories, triggers no
        // reload.
        if (_catalogue.value.categorieId == id) return
        _catalogue.update { it.copy(categorieId = id) }
        chargerProduits()
    }

    /** Charge les avis d'un produit (fiche produit). */
    fun chargerAvis(produitId: String) {
        // Emptied before the fetch, so the reviews of the previously viewed product never show on
        // a new sheet; a failure leaves the list empty.
        _avis.value = emptyList()
        viewModelScope.launch {
            val r = socialRepo.avisProduit(produitId)
            if (r is AppResult.Success) _avis.value = r.data
        }
    }

    /** Ids des produits d'une commande déjà notés — pour ses boutons d'avis. */
    suspend fun produitsNotes(commandeId: String): Set<String> =
        socialRepo.produitsNotes(commandeId)

    /** Dépose un avis sur un produit acheté. */
    fun donnerAvis(c: Commande, l: LigneCommande, note: Int,
                   commentaire: String, onOk: () -> Unit) {
        viewModelScope.launch {
            val user = _profil.value
            // The display name is the first name plus the surname initial and a dot, e.g. prenom
            // "Ana", nom "Mbala" gives "Ana M."; with no profile loaded both parts are null, the
            // join is blank, and "Client" is used.
            val avis = Avis(
                boutiqueId = c.boutiqueId, commandeId = c.id,
                clientNom = listOfNotNull(user?.prenom,
                    user?.nom?.take(1)?.plus(".")).joinToString(" ")
                    .ifBlank { "Client" },
                produitId = l.produitId, note = note, commentaire = commentaire)
            // onOk runs only on success, so the caller's form stays open when the repository
            // returns an error.
            when (val r = socialRepo.donnerAvis(avis, c.vendeurId)) {
                is AppResult.Success -> { _message.value = "Merci pour votre avis ⭐"; onOk() }
                is AppResult.Error -> _message.value = r.message
            }
        }
    }

    /**
     * No reload: produitsFiltres re-sorts on every read.
     */
    fun trier(t: Tri) = _catalogue.update { it.copy(tri = t) }

    /* ============================================================ */
    /*   MARCHÉS : boutiques par type + page boutique             */
    /* ============================================================ */

    fun chargerMagasins(type: TypeVendeur?) {
        viewModelScope.launch {
            // Loading is set inside the coroutine, just before the repository call.
            _magasins.value = UiState.Loading
            _magasins.value = when (val r = boutiqueRepo.approuvees(type)) {
                is AppResult.Success -> UiState.Success(r.data)
                is AppResult.Error -> UiState.Error(r.message)
            }
        }
    }

    fun ouvrirBoutique(id: String) {
        viewModelScope.launch {
            _pageBoutique.value = UiState.Loading
            // The shop and product lookups run one after the other; the product result only
            // matters when the shop lookup succeeds.
            val boutique = boutiqueRepo.parId(id)
            val produits = produitRepo.parBoutique(id)
            _pageBoutique.value = when {
                boutique is AppResult.Error -> UiState.Error(boutique.message)
                // A Success with null data means the id matched no shop.
                boutique is AppResult.Success && boutique.data == null ->
                    UiState.Error("Boutique introuvable.")
                boutique is AppResult.Success -> UiState.Success(
                    boutique.data!! to ((produits as? AppResult.Success)?.data ?: emptyList())
                )
                else -> UiState.Error("Erreur.")
            }
        }
    }

    /* ============================================================ */
    /*                       FAVORIS / WISHLIST                      */
    /* ============================================================ */

    fun basculerFavori(p: Produit) {
        // Optimistic toggle: the set changes at once, and on Error the inverse operation restores
        // it. For example, an id that was absent is added now and removed again if the repository
        // fails.
        val etait = p.id in _favoris.value
        val ajout = !etait
        _favoris.update { if (ajout) it + p.id else it - p.id }
        viewModelScope.launch {
            // Any result other than Error counts as success for the message.
            when (val r = financeRepo.basculerFavori(p.id, ajout)) {
                is AppResult.Error -> {
                    _favoris.update { if (ajout) it - p.id else it + p.id } // rollback
                    _message.value = r.message
                }
                else -> _message.value = if (ajout) "Ajouté à vos favoris ❤" else "Retiré des favoris"
            }
        }
    }

    /* ============================================================ */
    /*               CHAT : contacter une boutique                 */
    /* ============================================================ */

    fun contacterVendeur(boutiqueId: String, produitNom: String, onOk: (String) -> Unit) {
        viewModelScope.launch {
            // A lookup error and a missing shop both end in the same "Boutique introuvable."
            // message.
            val boutique = (boutiqueRepo.parId(boutiqueId) as? AppResult.Success)?.data
            if (boutique == null) { _message.value = "Boutique introuvable."; return@launch }
            val client = _profil.value
            // Uses the full surname here, unlike donnerAvis, which keeps only the initial.
            val nom = listOfNotNull(client?.prenom, client?.nom)
                .joinToString(" ").ifBlank { "Client" }
            // On success, the String returned by ouvrir is passed unchanged to onOk.
            when (val r = chatRepo.ouvrir(
                vendeurProprioId = boutique.proprietaireId, boutiqueId = boutique.id,
                boutiqueNom = boutique.nom, clientNom = nom, produitNom = produitNom
            )) {
                is AppResult.Success -> onOk(r.data)
                is AppResult.Error -> _message.value = r.message
            }
        }
    }

    /**
     * Stores only the raw text; filtering happens when produitsFiltres is read.
     */
    fun rechercher(texte: String) = _catalogue.update { it.copy(recherche = texte) }

    /* ============================================================ */
    /*                         FICHE PRODUIT                       */
    /* ============================================================ */

    fun ouvrirProduit(id: String) {
        // 1. Cache mémoire : la page s'ouvre instantanément, sans attendre le réseau.
        val enCache = _catalogue.value.produits.firstOrNull { it.id == id }
            ?: _panier.value.firstOrNull { it.produit.id == id }?.produit
        // On a cache hit no request is made at all, so the sheet shows the copy loaded with the
        // catalogue or the cart.
        if (enCache != null) {
            _detail.value = UiState.Success(enCache)
            return
        }

        // 2. Repli : chargement depuis le dépôt.
        viewModelScope.launch {
            _detail.value = UiState.Loading
            // A Success with null data means the id no longer matches a product.
            _detail.value = when (val r = produitRepo.parId(id)) {
                is AppResult.Success -> r.data?.let { UiState.Success(it) }
                    ?: UiState.Error("Ce produit n'existe plus.")
                is AppResult.Error -> UiState.Error(r.message)
            }
        }
    }

    /* ============================================================ */
    /*                           PANIER                            */
    /* ============================================================ */

    /** Nombre d'articles (toutes variantes) d'un produit dans le panier. */
    fun quantiteDansPanier(produitId: String): Int =
        _panier.value.filter { it.produit.id == produitId }.sumOf { it.quantite }

    /** Ligne correspondant à (produit, variante). */
    private fun ligne(p: Produit, variante: String) =
        _panier.value.firstOrNull { it.produit.id == p.id && it.variante == variante }

    /**
     * Ajoute une variante au panier, bornée au stock restant du produit.
     *
     * @param variante   clé de combinaison (ex. « Taille 42 • Couleur Noir ») ;
     *                   "" pour un produit sans variantes.
     * @param silencieux true → accusé discret : pas de Snackbar « ajouté ».
     * @return false si le produit est en rupture ou si la variante manque.
     *
     * NB : ne touche pas le stock — la variante du panier partage le stock
     * global du produit.
     */
    fun ajouter(p: Produit, quantite: Int = 1, silencieux: Boolean = false,
                variante: String = ""): Boolean {
        // A product with no stock is refused before any variant check.
        val dispo = p.quantiteDisponible
        if (dispo <= 0) { _message.value = "Produit en rupture de stock."; return false }

        // Produit à variantes : impossible d'ajouter "un produit en général" —
        // on demande au client de choisir sa combinaison sur la fiche.
        if (p.groupesVariantes.isNotEmpty() && variante.isBlank()) {
            // The prompt is built from the variant group names, e.g. groups "Taille" and "Couleur"
            // give "Choisissez d'abord taille et couleur sur la fiche du produit.".
            _message.value = "Choisissez d'abord " +
                p.groupesVariantes.joinToString(" et ") { it.first.lowercase() } +
                " sur la fiche du produit."
            return false
        }

        // Example: stock 5, with 2 of "Taille 42" and 1 of "Taille 43" in the cart. Adding 3 of
        // "Taille 42" gives dejaPourLaVariante 2, dejaAilleurs 1 and disponible 4. souhaite is
        // then 5, which is above 4, so the line is set to 4.
        val dejaPourLaVariante = ligne(p, variante)?.quantite ?: 0
        // Disponible = stock total − unités prises par les AUTRES variantes
        val dejaAilleurs = quantiteDansPanier(p.id) - dejaPourLaVariante
        val disponible = dispo - dejaAilleurs

        val souhaite = dejaPourLaVariante + quantite
        if (souhaite > disponible) {
            // The add is clamped to what remains instead of refused. If other variants already
            // hold all the stock, disponible is 0 and this removes or skips the line. The message
            // quotes the product's total stock.
            changerQuantite(p, variante, disponible) // ajout partiel ancré au stock
            _message.value = "Stock limité : ${p.quantiteDisponible} disponible(s)."
        } else {
            changerQuantite(p, variante, souhaite)
            if (!silencieux) _message.value = "« ${p.nom} » ajouté au panier."
        }
        // Returns true whenever the checks above pass, even when the add was partial or ended at
        // zero.
        return true
    }

    /** Fixe la quantité d'une variante précise (0 = retire la ligne). */
    fun changerQuantite(p: Produit, variante: String, quantite: Int) {
        // The units held by the product's other variants are recomputed, so the stock cap applies
        // to the product as a whole, not to each variant.
        val dejaAilleurs = quantiteDansPanier(p.id) -
            (ligne(p, variante)?.quantite ?: 0)
        // Example: stock 5 with 3 units in other variants caps this variant at 2; a negative
        // request, or a negative cap, falls into the removal branch.
        val nouvelle = quantite.coerceAtMost(p.quantiteDisponible - dejaAilleurs)
        _panier.update { liste ->
            when {
                // Only this product and variant pair is removed; other variants of the same
                // product stay.
                nouvelle <= 0 -> liste.filterNot { it.produit.id == p.id && it.variante == variante }
                // An existing line is updated in place so the cart order is kept; a new pair is
                // appended at the end.
                liste.any { it.produit.id == p.id && it.variante == variante } ->
                    liste.map {
                        if (it.produit.id == p.id && it.variante == variante)
                            it.copy(quantite = nouvelle) else it
                    }
                else -> liste + LignePanier(p, nouvelle, variante)
            }
        }
    }

    /** Surcharge pour une LignePanier. */
    fun changerQuantite(l: LignePanier, quantite: Int) =
        changerQuantite(l.produit, l.variante, quantite)

    /** Produits simples (la combinaison vide encode l'absence de variantes). */
    fun changerQuantite(p: Produit, quantite: Int) = changerQuantite(p, "", quantite)
    /**
     * Removal is simply a quantity of 0 through the same capped path.
     */
    fun retirer(l: LignePanier) = changerQuantite(l, 0)
    fun retirer(p: Produit) = changerQuantite(p, "", 0)

    /**
     * Called by the view once the Snackbar has shown, so the same text can be posted again later.
     */
    fun messageVu() { _message.value = null }

    /* ============================================================ */
    /*                        COMMANDE                             */
    /* ============================================================ */

    fun commander(adresse: String, telephone: String, moyen: MoyenPaiement, numeroPaiement: String) {
        // The cart is read once here, and the order is built from this list even if the cart
        // changes while the request runs.
        val lignes = _panier.value
        // Checks run in this order, and only the first failure is reported.
        val erreur = when {
            lignes.isEmpty() -> "Votre panier est vide."
            adresse.isBlank() -> "Indiquez l'adresse de livraison."
            !isValidCongoPhone(telephone) -> "Téléphone invalide (ex. 0812345678 ou +243812345678)."
            !moyen.disponible -> "${moyen.libelle} n'est pas encore disponible."
            // The payment number is validated only for mobile money methods.
            moyen.mobileMoney && !isValidCongoPhone(numeroPaiement) ->
                "Numéro ${moyen.libelle} invalide (ex. 0812345678)."
            else -> null
        }
        if (erreur != null) {
            _commande.value = UiState.Error(erreur)
            return
        }

        // Numéro (sans espaces) transmis pour le paiement mobile money
        val paiement = if (moyen.mobileMoney)
            // Spaces are stripped, so "081 234 5678" becomes "0812345678"; other payment methods
            // send no payment request.
            DemandePaiement(moyen.code, numeroPaiement.replace(" ", "")) else null

        viewModelScope.launch {
            _commande.value = UiState.Loading

            // Répartition par boutique et devise : un sous-ordre par groupe.
            // La commission suit le taux de la boutique, sinon le taux global.
            val boutiquesSources = lignes.map { it.produit.boutiqueId }.distinct()
            // One lookup per distinct shop. A failed or missing lookup maps to null, which makes
            // that shop use the global rate and an empty name.
            val boutiquesParId = boutiquesSources.associateWith {
                (boutiqueRepo.parId(it) as? AppResult.Success)?.data
            }
            // The key is (boutiqueId, devise), so a shop selling in both USD and CDF yields two
            // separate Commande objects.
            val sousOrdres = lignes.groupBy { it.produit.boutiqueId to it.produit.devise }.map { (_, lignesBoutique) ->
                val base = lignesBoutique.sumOf { it.total }
                val taux = boutiquesParId[lignesBoutique.first().produit.boutiqueId]?.tauxCommission
                    ?: tauxCommission
                // Commission is rounded per line, then summed and rounded again, so the order
                // commission always equals the sum of its lines.
                val lignesCommande = lignesBoutique.map {
                    LigneCommande(
                        produitId = it.produit.id, nom = it.produit.nom,
                        prixUnitaire = it.produit.prixActuel, quantite = it.quantite,
                        // commission sur la ligne complète (prix × quantité)
                        commission = arrondi(it.total * taux),
                        variante = it.variante
                    )
                }
                // Example at rate 0.1 with line totals 12.30 and 8.00: line commissions are 1.23
                // and 0.8, the order commission is 2.03, and montantVendeur is arrondi(20.30 -
                // 2.03) = 18.27.
                val commission = arrondi(lignesCommande.sumOf { it.commission })
                // Delivery is 0.0, so montantTotal equals sousTotal; the trimmed address and phone
                // are merged into a single adresseLivraison string.
                Commande(
                    vendeurId = lignesBoutique.first().produit.vendeurId,
                    boutiqueId = lignesBoutique.first().produit.boutiqueId,
                    lignes = lignesCommande,
                    sousTotal = base, fraisLivraison = 0.0,
                    montantTotal = base,
                    tauxCommission = taux,
                    commission = commission,
                    montantVendeur = arrondi(base - commission),
                    devise = lignesBoutique.first().produit.devise,  // achat en devise native
                    adresseLivraison = "${adresse.trim()} — Tél : ${telephone.trim()}",
                    modePaiement = moyen.libelle
                )
            }
            // Shops that could not be loaded get an empty name.
            val nomsBoutiques = boutiquesParId.mapValues { it.value?.nom.orEmpty() }

            // All sub-orders go out in one call; on Error the cart is left intact so the user can
            // retry.
            when (val r = commandeRepo.passer(sousOrdres, paiement, nomsBoutiques)) {
                is AppResult.Success -> {
                    // The cart is emptied before Success is emitted, so a screen reacting to
                    // Success already sees an empty cart.
                    _panier.value = emptyList()
                    _commande.value = UiState.Success(ResultatCommande(moyen, r.data))
                }
                is AppResult.Error -> _commande.value = UiState.Error(r.message)
            }
        }
    }

    /**
     * The repository result is assigned as-is, with no loading or error state.
     */
    fun chargerPubs() { viewModelScope.launch { _pubs.value = AppContainer.proRepository.pubsActives() } }
    /**
     * Passes straight through to the pro repository, outside any UiState.
     */
    suspend fun verifierCertificat(numero: String): Certificat? =
        AppContainer.proRepository.verifierCertificat(numero)

    /**
     * Call this after showing the outcome, so reopening checkout does not replay an old Success or
     * Error.
     */
    fun resetCommande() { _commande.value = UiState.Idle }

    fun chargerMesCommandes() {
        viewModelScope.launch {
            // Loading replaces the previous list while the fetch runs.
            _mesCommandes.value = UiState.Loading
            _mesCommandes.value = when (val r = commandeRepo.mesCommandes()) {
                is AppResult.Success -> UiState.Success(r.data)
                is AppResult.Error -> UiState.Error(r.message)
            }
        }
    }

    /** L'acheteur annule sa commande. */
    fun annulerCommande(id: String) {
        viewModelScope.launch {
            // On success the list is reloaded so the cancelled order shows its new status.
            when (val r = commandeRepo.annuler(id)) {
                is AppResult.Success -> { _message.value = "Commande annulée."; chargerMesCommandes() }
                is AppResult.Error -> _message.value = r.message
            }
        }
    }

    companion object {
        /**
         * Builds the class from AppContainer regardless of modelClass, so the unchecked cast only
         * holds when ClientViewModel is requested.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ClientViewModel(
                    produitRepo = AppContainer.produitRepository,
                    categorieRepo = AppContainer.categorieRepository,
                    commandeRepo = AppContainer.commandeRepository,
                    authRepo = AppContainer.authRepository,
                    boutiqueRepo = AppContainer.boutiqueRepository,
                    chatRepo = AppContainer.chatRepository,
                    financeRepo = AppContainer.financeRepository
                ) as T
        }
    }
}
