package com.galsalix.app.ui.vendeur

import com.galsalix.app.data.model.Produit

class ProduitsContentType(
  private val contentType: (Produit) -> Any?,
  private val items: List<Produit>
): (Int) -> Any? {
  /**
   * Maps a list position to its product's content type; out-of-range indexes throw.
   */
  override fun invoke(i: Int) = contentType(items[i])
}
