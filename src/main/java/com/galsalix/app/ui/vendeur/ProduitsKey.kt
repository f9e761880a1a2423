/*
 * Turns a per-product key function into an index-based key lookup over items.
 */
package com.galsalix.app.ui.vendeur

import com.galsalix.app.data.model.Produit

class ProduitsKey(
  private val key: (Produit) -> Any,
  private val items: List<Produit>
):(Int) -> Any {
  override fun invoke(i: Int) = key(items[i])
}
