/*
 * Lets an administrator view and change the commission rate. The current rate comes from a State
 * holding a fraction. The text field edits a MutableState string owned by the caller, and the
 * button parses that string and hands the number to AdminViewModel.changerTaux. The card keeps no
 * state of its own.
 */
package com.galsalix.app.ui.admin

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import com.galsalix.app.ui.components.CarteBlanche
import com.galsalix.app.ui.theme.BleuRDC

@Composable
private fun CommissionSaisieItem(saisie: MutableState<String>, vm: AdminViewModel, taux: State<Double>) = CarteBlanche {
        Text("Commission AllCongoMarkets", fontWeight = FontWeight.Bold)
        Text("Prélevée automatiquement sur chaque article commandé. Le vendeur reçoit le total moins la commission.", style = MaterialTheme.typography.bodySmall)
        // The rate is held as a fraction, so 0.05 is shown as 5.0 %.
        Text("Taux actuel : ${"%.1f".format(taux.value * 100)} %", color = BleuRDC, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = saisie.value,
            onValueChange = { saisie.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nouveau taux (%)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // Commas become dots, so "7,5" parses as 7.5. Text that still fails to parse is ignored
        // without feedback. The parsed number goes to changerTaux unscaled, exactly as typed.
        Button(onClick = { saisie.value.replace(",", ".").toDoubleOrNull()?.let { vm.changerTaux(it) } }, modifier = Modifier.fillMaxWidth()) { Text("Enregistrer le taux") }
        Text("S'applique aux nouvelles commandes uniquement.", style = MaterialTheme.typography.bodySmall)
    }
