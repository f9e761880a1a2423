/*
 * Builds the sign-in, sign-up and password-reset screens on one shared frame, CadreAuth. The frame
 * reads AuthViewModel's state and info flows and clears the state on entry. It shows errors, info
 * and a loading dialog, and calls goHome with the user's role once the state becomes Success. Each
 * screen keeps its field values in remembered local state and passes them to one view-model call
 * from its main button. Sign-up also records the chosen seller type in ChoixInscription first.
 */
package com.galsalix.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.galsalix.app.core.UiState
import com.galsalix.app.data.model.Role
import com.galsalix.app.data.model.TypeVendeur
import com.galsalix.app.ui.components.BrandLogo
import com.galsalix.app.ui.components.ErrorBanner
import com.galsalix.app.ui.components.LoadingDialog
import com.galsalix.app.ui.theme.BleuFonce
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.FondApp
import com.galsalix.app.ui.theme.VertSucces

/** Cadre commun des écrans d'accès : logo, titre, état (attente / erreur / info) et contenu. */
@Composable
private fun CadreAuth(vm: AuthViewModel, titre: String, goHome: (Role) -> Unit = {}, contenu: @Composable ColumnScope.() -> Unit) {
    // This state drives the error banner, the loading dialog and navigation.
    val state by vm.state.collectAsState()
    val info by vm.info.collectAsState()
    // Each screen starts clean, so an error of the previous screen is not shown here.
    LaunchedEffect(Unit) { vm.reset() }
    // This reruns on every state change, and only Success navigates. Screens that pass no goHome,
    // such as password reset, use the empty default, so a success there leaves the user on the
    // screen.
    LaunchedEffect(state) { (state as? UiState.Success)?.let { goHome(it.data.role) } }
    Box(Modifier.fillMaxSize().background(FondApp)) {
        // Scrolling lets the longer sign-up form fit small screens, and statusBarsPadding keeps
        // the logo below the status bar.
        Column(
            Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            BrandLogo()
            Text(titre, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = BleuFonce)
            (state as? UiState.Error)?.let { ErrorBanner(it.message) }
            // A non-null info message shows in green, and null shows nothing.
            info?.let { Text(it, color = VertSucces) }
            contenu()
        }
    }
    // The dialog is drawn after the Box only while the state is Loading, and it goes away on any
    // other state.
    if (state is UiState.Loading) LoadingDialog()
}

@Composable
private fun Champ(libelle: String, valeur: String, secret: Boolean = false, clavier: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    // When secret is set, the text is masked and the password keyboard replaces clavier, whatever
    // its value.
    OutlinedTextField(
        valeur, onChange, Modifier.fillMaxWidth(), label = { Text(libelle) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (secret) KeyboardType.Password else clavier),
    )
}

@Composable
private fun BoutonPrincipal(texte: String, onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = BleuRDC)) { Text(texte) }
}

/** Connexion par email et mot de passe. */
@Composable
fun LoginScreen(vm: AuthViewModel, goHome: (Role) -> Unit, onRegister: () -> Unit, onForgot: () -> Unit) {
    // remember keeps the typed values across recompositions but not across a configuration change
    // such as rotation.
    var email by remember { mutableStateOf("") }
    var motDePasse by remember { mutableStateOf("") }
    CadreAuth(vm, "Connexion", goHome) {
        Champ("Email", email, clavier = KeyboardType.Email) { email = it }
        Champ("Mot de passe", motDePasse, secret = true) { motDePasse = it }
        // The fields are passed exactly as typed, with no trimming here.
        BoutonPrincipal("Se connecter") { vm.login(email, motDePasse) }
        TextButton(onForgot) { Text("Mot de passe oublié ?") }
        TextButton(onRegister) { Text("Créer un compte") }
    }
}

/** Inscription d'un client ou d'un vendeur (avec son type d'activité). */
@Composable
fun RegisterScreen(vm: AuthViewModel, goHome: (Role) -> Unit, onBack: () -> Unit) {
    var nom by remember { mutableStateOf("") }
    var prenom by remember { mutableStateOf("") }
    var tel by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var motDePasse by remember { mutableStateOf("") }
    var ville by remember { mutableStateOf("") }
    var role by remember { mutableStateOf(Role.CLIENT) }
    // The type starts from the seller type saved by the last sign-up attempt. It falls back to
    // BOUTIQUE when nothing was saved or the last attempt was a client.
    var type by remember { mutableStateOf(ChoixInscription.typeVendeur ?: TypeVendeur.BOUTIQUE) }
    var menu by remember { mutableStateOf(false) }
    CadreAuth(vm, "Inscription", goHome) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(role == Role.CLIENT, { role = Role.CLIENT }, { Text("Client") })
            FilterChip(role == Role.VENDEUR, { role = Role.VENDEUR }, { Text("Vendeur") })
        }
        // The activity-type picker shows only for sellers. A client keeps a type value, but it is
        // not used.
        if (role == Role.VENDEUR) Box {
            OutlinedButton({ menu = true }, Modifier.fillMaxWidth()) { Text("Type d'activité : ${type.emoji} ${type.libelle}") }
            DropdownMenu(menu, { menu = false }) {
                // There is one menu entry per TypeVendeur value, and picking one sets type and
                // closes the menu.
                TypeVendeur.entries.forEach { t ->
                    DropdownMenuItem({ Text("${t.emoji} ${t.libelle}") }, { type = t; menu = false })
                }
            }
        }
        Champ("Nom", nom) { nom = it }
        Champ("Prénom", prenom) { prenom = it }
        Champ("Téléphone", tel, clavier = KeyboardType.Phone) { tel = it }
        Champ("Email", email, clavier = KeyboardType.Email) { email = it }
        Champ("Mot de passe", motDePasse, secret = true) { motDePasse = it }
        Champ("Ville", ville) { ville = it }
        BoutonPrincipal("S'inscrire") {
            // This is set before register runs: a seller stores the chosen type, and a client
            // clears it to null.
            ChoixInscription.typeVendeur = if (role == Role.VENDEUR) type else null
            vm.register(nom, prenom, tel, email, motDePasse, ville, role)
        }
        TextButton(onBack) { Text("J'ai déjà un compte") }
    }
}

/** Envoi du lien de réinitialisation du mot de passe. */
@Composable
fun ForgotPasswordScreen(vm: AuthViewModel, onBack: () -> Unit) {
    var email by remember { mutableStateOf("") }
    // No goHome is passed, so this screen stays put after a success.
    CadreAuth(vm, "Mot de passe oublié") {
        Champ("Email", email, clavier = KeyboardType.Email) { email = it }
        // The email is sent exactly as typed.
        BoutonPrincipal("Envoyer le lien") { vm.resetPassword(email) }
        TextButton(onBack) { Text("Retour à la connexion") }
    }
}
