/*
 * Draws the editable shop form as the body of a Column: a round, tappable logo preview followed by
 * six text fields. Every value lives in a MutableState the caller passes in, so the caller keeps
 * the edited values across recompositions and reads them back when it saves. Tapping the logo
 * launches the caller's image-picker launcher. The preview shows nouveauLogoState when it is set
 * and otherwise falls back to the logo already stored on initiale.
 */
package com.galsalix.app.ui.vendeur

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.galsalix.app.data.model.Boutique
import com.galsalix.app.ui.theme.BleuRDC

// Contenu du formulaire boutique (logo + infos).
class FormulaireBoutiqueColumnContent(
    private val nomState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val telephoneState: MutableState<String>,
    private val villeState: MutableState<String>,
    private val adresseState: MutableState<String>,
    private val horairesState: MutableState<String>,
    private val nouveauLogoState: MutableState<Uri?>,
    private val choixLogo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val initiale: Boutique
) : @Composable (ColumnScope) -> Unit {
    /**
     * Takes the ColumnScope as a plain parameter, so an instance can still be passed as a
     * Column's content; the scope is never used.
     */
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Delegating these locals to the caller's states means each read subscribes this
        // composable to recomposition, and each assignment in an onValueChange writes straight
        // into the caller's state.
        var nom by nomState
        var description by descriptionState
        var telephone by telephoneState
        var ville by villeState
        var adresse by adresseState
        var horaires by horairesState
        var nouveauLogo by nouveauLogoState
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clip comes before background and clickable, so the fill and the press ripple are
            // both drawn inside the 84 dp circle, not in a square box.
            Box(
                Modifier
                    .size(84.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .clickable { choixLogo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                contentAlignment = Alignment.Center
            ) {
                // Nouveau logo choisi, sinon logo existant s'il n'est pas vide
                val source: Any? = nouveauLogo ?: initiale.logo.ifBlank { null }
                // For example, if nouveauLogo is null and initiale.logo is "   ", ifBlank turns
                // the logo into null and the Add icon appears. A non-blank stored logo string or a
                // picked Uri both go to AsyncImage as its model.
                if (source != null) {
                    // Crop scales the image to cover the whole circle, so non-square images are
                    // trimmed rather than letterboxed.
                    AsyncImage(model = source, contentDescription = null,
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Icon(Icons.Filled.Add, null, tint = BleuRDC)
                }
            }
            Spacer(Modifier.width(14.dp))
            // This caption explains the logo, which carries no content description of its own.
            Column {
                Text("Logo de la boutique", fontWeight = FontWeight.SemiBold)
                Text("Touchez pour choisir une image",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // Every field writes raw text back to its state; nothing here trims or validates it.
        OutlinedTextField(
            value = nom, onValueChange = { nom = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nom de la boutique") }, singleLine = true
        )
        // minLines = 3 keeps the field at least three lines tall, and it grows as text is added
        // because it is not single-line.
        OutlinedTextField(
            value = description, onValueChange = { description = it },
            modifier = Modifier.fillMaxWidth(), minLines = 3,
            label = { Text("À propos (description)") },
            placeholder = { Text("Présentez votre boutique, ce que vous vendez, votre spécialité…") }
        )
        // KeyboardType.Phone only changes the on-screen keyboard. Any pasted text still reaches
        // telephoneState unchanged.
        OutlinedTextField(
            value = telephone, onValueChange = { telephone = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Téléphone de la boutique (ex. +243…)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true
        )
        OutlinedTextField(
            value = ville, onValueChange = { ville = it },
            modifier = Modifier.fillMaxWidth(), label = { Text("Ville") }, singleLine = true
        )
        // This field is not single-line, so long addresses wrap. Its label calls it optional, but
        // nothing here checks whether it is empty.
        OutlinedTextField(
            value = adresse, onValueChange = { adresse = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Adresse / Quartier (optionnel)") }
        )
        // The opening hours are stored as one free-text line with no parsing, in the same way as
        // the fields above.
        OutlinedTextField(
            value = horaires, onValueChange = { horaires = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Horaires d'ouverture") }, singleLine = true
        )
        }
}
