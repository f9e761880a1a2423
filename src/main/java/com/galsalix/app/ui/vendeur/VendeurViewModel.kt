/*
 * Holds the seller screen's state: the seller's shop, its products, orders, categories,
 * withdrawals and commission rate, each exposed as a read-only StateFlow backed by a private
 * MutableStateFlow. Each action launches a coroutine in viewModelScope, calls a repository and
 * turns the AppResult into a one-shot text in message or a UiState in sauvegarde. Most successful
 * writes call rafraichir, which reloads everything from the repositories, while order updates
 * patch the in-memory list instead. The screen clears message with messageVu and sauvegarde with
 * resetSauvegarde once it has reacted to them.
 */
package com.galsalix.app.ui.vendeur

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.galsalix.app.core.AppResult
import com.galsalix.app.core.UiState
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.data.model.Categorie
import com.galsalix.app.data.model.Commande
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.Retrait
import com.galsalix.app.data.model.StatutCommande
import com.galsalix.app.data.model.StatutPaiement
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.data.repository.BoutiqueRepository
import com.galsalix.app.data.repository.CategorieRepository
import com.galsalix.app.data.repository.CommandeRepository
import com.galsalix.app.data.repository.FinanceRepository
import com.galsalix.app.data.repository.ProduitRepository
import com.galsalix.app.data.repository.StorageRepository
import com.galsalix.app.di.AppContainer
import com.galsalix.app.ui.components.libelle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VendeurViewModel(
    private val boutiqueRepo: BoutiqueRepository,
    private val produitRepo: ProduitRepository,
    private val commandeRepo: CommandeRepository,
    private val categorieRepo: CategorieRepository,
    private val storageRepo: StorageRepository,
    private val financeRepo: FinanceRepository
) : ViewModel() {

    /**
     * Starts as Loading so the screen can tell "not fetched yet" apart from a Success holding
     * null, which means the user has no shop.
     */
    private val _boutique = MutableStateFlow<UiState<Boutique?>>(UiState.Loading)
    val boutique: StateFlow<UiState<Boutique?>> = _boutique.asStateFlow()

    private val _produits = MutableStateFlow<List<Produit>>(emptyList())
    val produits: StateFlow<List<Produit>> = _produits.asStateFlow()

    private val _commandes = MutableStateFlow<List<Commande>>(emptyList())
    val commandes: StateFlow<List<Commande>> = _commandes.asStateFlow()

    private val _categories = MutableStateFlow<List<Categorie>>(emptyList())
    val categories: StateFlow<List<Categorie>> = _categories.asStateFlow()

    /**
     * True only while a rafraichir pass runs; that pass sets it back to false at its end.
     */
    private val _chargement = MutableStateFlow(false)
    val chargement: StateFlow<Boolean> = _chargement.asStateFlow()

    /**
     * Tracks only shop and product saves; it stays at Success or Error until resetSauvegarde sets
     * it back to Idle.
     */
    private val _sauvegarde = MutableStateFlow<UiState<Unit>>(UiState.Idle)
    val sauvegarde: StateFlow<UiState<Unit>> = _sauvegarde.asStateFlow()

    /**
     * A single pending text for the screen; a newer message replaces one that was not yet read.
     */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // Wallet vendeur (retraits)
    private val _retraits = MutableStateFlow<List<Retrait>>(emptyList())
    val retraits: StateFlow<List<Retrait>> = _retraits.asStateFlow()
    /**
     * Holds 0.05, that is 5 %, until the first rafraichir replaces it with the repository's rate.
     */
    private val _tauxCommission = MutableStateFlow(0.05)
    val tauxCommission: StateFlow<Double> = _tauxCommission.asStateFlow()

    /**
     * Loading starts as soon as the ViewModel is created, so the screen does not have to trigger
     * the first fetch.
     */
    init {
        rafraichir()
    }

    fun demanderRetrait(boutique: Boutique, montant: Double, devise: String, operateur: String, numero: String) {
        viewModelScope.launch {
            val r = Retrait(boutiqueNom = boutique.nom, montant = montant, devise = devise, operateur = operateur, numero = numero)
            // On success a refresh is launched so the new withdrawal shows up in retraits; on
            // error the repository's message is shown as is.
            _message.value = when (val res = financeRepo.demanderRetrait(r)) {
                is AppResult.Success -> { rafraichir(); "Demande de retrait envoyée. Vous serez payé après vérification." }
                is AppResult.Error -> res.message
            }
        }
    }

    fun messageVu() { _message.value = null }

    /** Affiche un message court sans rechargement. */
    fun afficherMessage(m: String) { _message.value = m }

    fun resetSauvegarde() { _sauvegarde.value = UiState.Idle }

    /**
     * Runs as its own coroutine, so a caller inside another coroutine does not wait for the reload
     * to finish.
     */
    fun rafraichir() {
        viewModelScope.launch {
            _chargement.value = true
            when (val b = boutiqueRepo.maBoutique()) {
                is AppResult.Success -> {
                    _boutique.value = UiState.Success(b.data)
                    // Products and orders are loaded only when the user has a shop; with none, the
                    // previous lists are kept.
                    if (b.data != null) {
                        (produitRepo.duVendeur() as? AppResult.Success)?.let { _produits.value = it.data }
                        when (val c = commandeRepo.commandesVendeur()) {
                            is AppResult.Success -> _commandes.value = c.data
                            is AppResult.Error -> _message.value = c.message
                        }
                    }
                }
                is AppResult.Error -> _boutique.value = UiState.Error(b.message)
            }
            (categorieRepo.liste() as? AppResult.Success)?.let { _categories.value = it.data }
            (financeRepo.mesRetraits() as? AppResult.Success)?.let { _retraits.value = it.data }
            // Categories, withdrawals and this rate are fetched whether or not the shop loaded,
            // and failures of the first two are ignored; the rate comes back as a plain Double.
            _tauxCommission.value = financeRepo.tauxCommission()
            _chargement.value = false
        }
    }

    fun enregistrerBoutique(b: Boutique, nouveauLogo: Uri?) {
        viewModelScope.launch {
            _sauvegarde.value = UiState.Loading
            // The existing logo is kept unless a new image is given; a failed upload ends the save
            // with Error before the shop is written.
            var logo = b.logo
            if (nouveauLogo != null) {
                when (val up = storageRepo.envoyerImage(nouveauLogo, "boutiques")) {
                    is AppResult.Success -> logo = up.data
                    is AppResult.Error -> { _sauvegarde.value = UiState.Error(up.message); return@launch }
                }
            }
            val final = b.copy(logo = logo)
            // A blank id means the shop is not stored yet, so it is created; otherwise the
            // existing one is modified.
            when (val res = if (b.id.isBlank()) boutiqueRepo.creer(final) else boutiqueRepo.modifier(final)) {
                is AppResult.Success -> {
                    _sauvegarde.value = UiState.Success(Unit)
                    _message.value = if (b.id.isBlank())
                        "Boutique créée ! Elle sera validée par l'équipe AllCongoMarkets."
                    else "Boutique mise à jour."
                    rafraichir()
                }
                is AppResult.Error -> _sauvegarde.value = UiState.Error(res.message)
            }
        }
    }

    fun enregistrerProduit(p: Produit, nouvellesPhotos: List<Uri>) {
        viewModelScope.launch {
            _sauvegarde.value = UiState.Loading
            // New photos are uploaded in order and the returned values are appended after the
            // existing ones, for example 2 kept plus 3 new gives 5; the first failed upload stops
            // the save.
            val photos = p.photos.toMutableList()
            for (uri in nouvellesPhotos) {
                when (val up = storageRepo.envoyerImage(uri, "produits")) {
                    is AppResult.Success -> photos.add(up.data)
                    is AppResult.Error -> { _sauvegarde.value = UiState.Error(up.message); return@launch }
                }
            }
            // Falls back to an empty id when the shop state is not Success or holds null; it is
            // used only if the product has no boutiqueId of its own.
            val boutiqueId = (_boutique.value as? UiState.Success)?.data?.id ?: ""
            val final = p.copy(
                boutiqueId = p.boutiqueId.ifBlank { boutiqueId },
                photos = photos
            )
            // Same rule as for shops: a blank product id creates, any other id modifies.
            when (val res = if (p.id.isBlank()) produitRepo.creer(final) else produitRepo.modifier(final)) {
                is AppResult.Success -> {
                    _sauvegarde.value = UiState.Success(Unit)
                    _message.value = if (p.id.isBlank()) "Produit envoyé en validation." else "Produit mis à jour."
                    rafraichir()
                }
                is AppResult.Error -> _sauvegarde.value = UiState.Error(res.message)
            }
        }
    }

    /**
     * Builds the product from the form's raw fields and saves it through enregistrerProduit. The
     * form has already checked the name and the price. A draft is saved hidden (INACTIF); otherwise
     * the product keeps its status and the repository decides (a new one goes to validation).
     */
    fun validerBrouillonProduit(
        initial: Produit, photos: List<String>, nouvelles: List<Uri>, prix: String, stock: String,
        nom: String, promo: String, description: String, devise: String, variantes: String,
        ville: String, categorie: String, brouillon: Boolean
    ) {
        val p = initial.copy(
            nom = nom.trim(),
            description = description.trim(),
            prix = prix.toDouble(),
            prixPromo = promo.toDoubleOrNull() ?: 0.0,
            devise = devise.trim().uppercase().ifBlank { "USD" },
            quantiteDisponible = stock.toIntOrNull() ?: 0,
            photos = photos.toList(),
            variantes = variantes.lines().map { it.trim() }.filter { it.isNotEmpty() },
            ville = ville.trim(),
            categorieId = categorie,
            statut = if (brouillon) StatutProduit.INACTIF else initial.statut
        )
        // Passes a copy of the list, so later changes to the caller's list do not reach the upload
        // loop.
        enregistrerProduit(p, nouvelles.toList())
    }

    /**
     * Hiding sets INACTIF, and republishing sends the product back to EN_ATTENTE_VALIDATION rather
     * than straight into the catalogue.
     */
    fun masquer(p: Produit) = changerStatutProduit(p, StatutProduit.INACTIF, "Produit masqué du catalogue.")
    fun republier(p: Produit) = changerStatutProduit(p, StatutProduit.EN_ATTENTE_VALIDATION, "Produit renvoyé en validation.")

    /**
     * On success shows the given text and reloads all data; on error shows the repository's
     * message instead.
     */
    private fun changerStatutProduit(p: Produit, statut: StatutProduit, ok: String) {
        viewModelScope.launch {
            when (val res = produitRepo.changerStatut(p.id, statut)) {
                is AppResult.Success -> { _message.value = ok; rafraichir() }
                is AppResult.Error -> _message.value = res.message
            }
        }
    }

    fun changerStatutCommande(c: Commande, statut: StatutCommande) {
        viewModelScope.launch {
            when (val res = commandeRepo.changerStatut(c.id, statut)) {
                is AppResult.Success -> {
                    // Only the changed order is patched in memory, matched by id, instead of
                    // reloading all data.
                    _commandes.value = _commandes.value.map { if (it.id == c.id) it.copy(statutCommande = statut) else it }
                    _message.value = "Commande mise à jour."
                    // Sent only after the status change succeeded, to the order's client; the
                    // title uses the first eight characters of the id in upper case, e.g.
                    // "a1b2c3d4e5" gives "A1B2C3D4". Its result is not checked.
                    AppContainer.socialRepository.envoyer(
                        destinataire = c.clientId,
                        titre = "📦 Commande ${c.id.take(8).uppercase()}",
                        texte = "Votre commande est maintenant : ${statut.libelle()}",
                        type = "COMMANDE"
                    )
                }
                is AppResult.Error -> _message.value = res.message
            }
        }
    }

    fun marquerPayee(c: Commande) {
        viewModelScope.launch {
            when (val res = commandeRepo.marquerPayee(c.id)) {
                is AppResult.Success -> {
                    // Same local patch as for the order status, here setting the payment to
                    // CONFIRME.
                    _commandes.value = _commandes.value.map { if (it.id == c.id) it.copy(statutPaiement = StatutPaiement.CONFIRME) else it }
                    _message.value = "Paiement enregistré."
                }
                is AppResult.Error -> _message.value = res.message
            }
        }
    }

    companion object {
        /**
         * Ignores modelClass and always builds a VendeurViewModel from AppContainer's
         * repositories, which is why the cast to T is unchecked.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                VendeurViewModel(
                    AppContainer.boutiqueRepository,
                    AppContainer.produitRepository,
                    AppContainer.commandeRepository,
                    AppContainer.categorieRepository,
                    AppContainer.storageRepository,
                    AppContainer.financeRepository
                ) as T
        }
    }
}
