/*
 * Renders one seller product card for a lazy list slot, picking the product by index from items.
 * The card shows the product image, name, formatted price, a stock count coloured by level and a
 * status badge. Below them sits a row with an edit button and a second button whose kind and
 * action depend on the status. Click handlers are remembered Action objects, so recomposing with
 * the same inputs reuses them rather than building new ones.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.galsalix.app.core.formatPrix
import com.galsalix.app.data.model.Produit
import com.galsalix.app.data.model.StatutProduit
import com.galsalix.app.ui.client.ProduitVisuel
import com.galsalix.app.ui.components.BadgeStatut
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.components.couleur
import com.galsalix.app.ui.components.libelle
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.RougeRDC

/**
 * Implements the composable item-content function type, so an instance can stand in where a lazy
 * list expects per-index item content; items, onEditer and vm are fixed at construction.
 */
class ProduitsItemContent(
  private val items: List<Produit>,
  private val onEditer: (Produit) -> Unit,
  private val vm: VendeurViewModel
): @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int
  ) {
    // The index must lie within items; an out-of-range index throws before anything is drawn.
    val p = items[index]
    CarteBlanche {
      Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // The image keeps a fixed 72dp size with 12dp rounded corners, and the weighted Column
        // below takes the remaining width so the badge stays at the row's end.
        ProduitVisuel(p, Modifier.size(72.dp).clip(RoundedCornerShape(12.dp)))
        Spacer(modifier = Modifier.width(12.dp))
        Column(
          modifier = Modifier.weight(1F),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) {
          Text(p.nom, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
          Text(formatPrix(p.prix, p.devise), fontWeight = FontWeight.ExtraBold, color = BleuFonce)
          // Low stock (3 or fewer) is shown in red
          val couleurStock = if(p.quantiteDisponible <= 3) RougeRDC else MaterialTheme.colorScheme.onSurfaceVariant
          // The raw count is printed, so an empty stock reads "Stock : 0" and is red like any
          // count up to 3.
          Text("Stock : ${p.quantiteDisponible}", style = MaterialTheme.typography.bodySmall, color = couleurStock)
        }
        BadgeStatut(p.statut.libelle(), p.statut.couleur())
      }
      Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
      ) {
        // Keyed on onEditer and p, so a new handler is built only when the callback or the product
        // changes.
        val onEditerClick: () -> Unit = remember(onEditer, p) { ProduitEditerAction(onEditer, p) }
        OutlinedButton(
          onClick = onEditerClick,
          modifier = Modifier.weight(1F),
          content = { Text("Modifier") }
        )
        // INACTIF and REFUSE get a filled Button bound to ProduitRepublierAction; every other status
        // gets a TextButton bound to ProduitMasquerAction.
        when(p.statut) {
          StatutProduit.INACTIF, StatutProduit.REFUSE -> {
            // Each branch remembers at its own call site, so a product moving between
            // INACTIF/REFUSE and another status drops one handler and creates the other.
            val onRepublierClick: () -> Unit = remember(vm, p) { ProduitRepublierAction(vm, p) }
            Button(
              onClick = onRepublierClick,
              modifier = Modifier.weight(1f),
              content = { Text("Republier") }
            )
          }
          else -> {
            val onMasquerClick: () -> Unit = remember(vm, p) { ProduitMasquerAction(vm, p) }
            TextButton(
              onClick = onMasquerClick,
              modifier = Modifier.weight(1f),
              content = { Text("Masquer") }
            )
          }
        }
      }
    }
  }
}
