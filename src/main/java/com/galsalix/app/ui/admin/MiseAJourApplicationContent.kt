/*
 * Lets an administrator publish the app version installed on this device, together with a download
 * link. The version number comes from the caller. The link is typed into a MutableState owned by
 * the caller, and the button sends both values to AdminViewModel.publierVersion.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.galsalix.app.ui.components.CarteBlanche

@Composable
fun MiseAJourApplicationContent(maVersion: Long, vm: AdminViewModel, url: MutableState<String>) = CarteBlanche {
        Text("🔄 Mise à jour de l'application", fontWeight = FontWeight.Bold)
        Text(
            "Installez d'abord la nouvelle version sur ce téléphone, puis publiez-la : tous les utilisateurs verront « Mise à jour disponible » à l'ouverture de l'appli.",
            style = MaterialTheme.typography.bodySmall,
        )
        Text("Version installée ici : $maVersion", fontWeight = FontWeight.SemiBold)
        OutlinedTextField(
            value = url.value,
            onValueChange = { url.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Lien direct du fichier APK") },
            singleLine = true,
        )
        // Sends maVersion together with the URL exactly as typed. Nothing here checks that the
        // link is non-blank or well formed.
        Button(onClick = { vm.publierVersion(maVersion, url.value) }, modifier = Modifier.fillMaxWidth()) {
            Text("Publier la version")
        }
    }
