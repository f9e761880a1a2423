package com.galsalix.app.ui.vendeur

import com.galsalix.app.data.model.Produit

/** Opens the form on one product. */
internal class ProduitEditerAction(
    private val onEditer: (Produit) -> Unit,
    private val p: Produit,
) : Function0<Unit> {
    override fun invoke() { onEditer(p) }
}

/** A product still listed (online, pending, out of stock) gets hidden. */
internal class ProduitMasquerAction(
    private val vm: VendeurViewModel,
    private val p: Produit,
) : Function0<Unit> {
    override fun invoke() { vm.masquer(p) }
}

/** A hidden or refused product goes back to validation. */
internal class ProduitRepublierAction(
    private val vm: VendeurViewModel,
    private val p: Produit,
) : Function0<Unit> {
    override fun invoke() { vm.republier(p) }
}
