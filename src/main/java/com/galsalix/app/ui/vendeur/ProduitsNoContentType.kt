/*
 * Content-type function that returns null for every item, assigning no type.
 */
package com.galsalix.app.ui.vendeur

object ProduitsNoContentType: (Any?) -> Nothing? {
  override fun invoke(item: Any?) = null
}
