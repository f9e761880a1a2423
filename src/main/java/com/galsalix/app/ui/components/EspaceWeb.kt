/*
 * Shows the shop site in a full-screen Android WebView inside Compose, with an optional blue
 * header offering back and reload, and a red bar while a page loads. The AndroidView factory
 * builds the WebView once and stores it in a shared state reference. The back handler, the reload
 * button and the disposal effect all read that reference. Links stay in the WebView only for https
 * on the listed hosts. Other links and https downloads are handed to external apps by intent. Page
 * file inputs go through two activity-result launchers, and the pending page callback is kept in
 * state until a result arrives.
 */
package com.galsalix.app.ui.components

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.RougeRDC

/** Base du site du marché. */
const val SITE_ACM = "https://boutique.example"

/**
 * WebView plein écran.
 * Retour Android = retour dans l'historique web ; puis retour de l'app.
 */
@Composable
fun EcranWeb(url: String, titre: String, showHeader: Boolean = true, onRetour: () -> Unit) {
    // Null until the factory has built the WebView, so the back handler, reload and dispose all
    // tolerate a missing view.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // Last progress reported by the chrome client, from 0 to 100.
    val progression = remember { mutableIntStateOf(0) }
    // Rappel en attente du sélecteur de fichiers HTML (<input type="file"> du site)
    val rappelFichier = remember { mutableStateOf<ValueCallback<Array<Uri>>?>(null) }

    // On a multi-file result, the list becomes the array the page callback expects. The pending
    // callback is then cleared so it is answered only once.
    val sélecteurMultiple = rememberLauncherForActivityResult(
        ActivityResultContracts.GetMultipleContents()
    ) { uris ->
        rappelFichier.value?.onReceiveValue(uris.toTypedArray())
        rappelFichier.value = null
    }
    // A cancelled single pick yields a null Uri, which is passed on as null so the page sees no
    // file chosen.
    val sélecteurUnique = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        rappelFichier.value?.onReceiveValue(uri?.let { arrayOf(it) })
        rappelFichier.value = null
    }

    // Remembered per onRetour so BackHandler gets a stable lambda. After visiting pages A, B and
    // C, system back goes C to B to A inside the WebView, and only the next press calls onRetour.
    val retourwb = remember(onRetour) {
        {
            val wb = webViewRef.value
            if (wb != null && wb.canGoBack()) wb.goBack() else onRetour()
        }
    }
    BackHandler(onBack = retourwb)

    // Keyed on Unit, so it is set up once, and the WebView is destroyed when the screen leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose { webViewRef.value?.destroy() }
    }

    Column(Modifier.fillMaxSize()) {
        if (showHeader) {
        // En-tête : fond bleu RDC, texte blanc, retour + rafraîchir.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(BleuRDC)
                .statusBarsPadding()
                .padding(horizontal = 4.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header arrow calls onRetour directly and skips web history, unlike the system
            // back button.
            IconButton(onClick = onRetour) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour",
                    tint = Color.White)
            }
            Text(
                titre,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            IconButton(onClick = { webViewRef.value?.reload() }) {
                Icon(Icons.Default.Refresh, contentDescription = "Rafraîchir",
                    tint = Color.White)
            }
        }
        }
        // Hidden at 0, before loading starts, and at 100, once the page has finished.
        if (progression.intValue in 1..99) {
            // Barre de chargement rouge
            LinearProgressIndicator(
                progress = { progression.intValue / 100f },
                modifier = Modifier.fillMaxWidth(),
                color = RougeRDC
            )
        }
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.databaseEnabled = true
                    settings.mediaPlaybackRequiresUserGesture = true
                    // Appends a token to the platform user agent, so every request from this
                    // screen carries it.
                    settings.userAgentString = settings.userAgentString + " BoutiqueApp"
                    webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(
                            view: WebView, requête: WebResourceRequest
                        ): Boolean {
                            val uri = requête.url
                            val hôte = uri.host.orEmpty()
                            if (uri.scheme == "https" &&
                                (hôte == "boutique.example" ||
                                    hôte.endsWith(".boutique.example") ||
                                    hôte == "boutique-hosting.example" ||
                                    hôte.endsWith(".boutique-hosting.example"))
                            ) {
                                return false  // reste dans le webview (navigation interne du site)
                            }
                            // Liens externes (http/https tiers, mailto, tel, …) → navigateur
                            runCatching {
                                // NEW_TASK lets the start work even when ctx is not an Activity
                                // context. runCatching swallows failures such as no app for the
                                // scheme, yet the link is still consumed because true is returned.
                                ctx.startActivity(
                                    Intent(Intent.ACTION_VIEW, uri)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                            return true
                        }
                    }
                    webChromeClient = object : WebChromeClient() {
                        override fun onProgressChanged(view: WebView, nouvelle: Int) {
                            progression.intValue = nouvelle
                        }
                        // Interception du <input type="file"> → sélecteur de fichiers
                        // Android (photo / document).
                        override fun onShowFileChooser(
                            vue: WebView,
                            rappel: ValueCallback<Array<Uri>>,
                            params: FileChooserParams
                        ): Boolean {
                            // A callback still pending from an earlier chooser is answered with
                            // null before the new one replaces it, so no earlier request is left
                            // unanswered.
                            rappelFichier.value?.onReceiveValue(null)
                            rappelFichier.value = rappel
                            // « image/* » si tous les types acceptés sont des images, « */* » sinon
                            val types = params.acceptTypes.orEmpty()
                                .flatMap { it.split(",") }
                                .map { it.trim() }
                                .filter { it.isNotEmpty() }
                            val tousImages = types.isNotEmpty() &&
                                types.all { it.startsWith("image") }
                            val type = if (tousImages) "image/*" else "*/*"
                            val lancé = runCatching {
                                // Mode multiple → sélecteur multi-fichiers
                                if (params.mode == FileChooserParams.MODE_OPEN_MULTIPLE)
                                    sélecteurMultiple.launch(type)
                                else sélecteurUnique.launch(type)
                            }.isSuccess
                            // If launching threw, no result will ever arrive, so the callback is
                            // dropped. Returning false tells the WebView no chooser was shown.
                            if (!lancé) { rappelFichier.value = null }
                            return lancé
                        }
                    }
                    // Téléchargements https → navigateur / gestionnaire
                    setDownloadListener { fichier, _, _, _, _ ->
                        if (fichier.startsWith("https://")) {
                            // Only https download URLs are forwarded; any other scheme is ignored
                            // without notice.
                            runCatching {
                                ctx.startActivity(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(fichier))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                )
                            }
                        }
                    }
                    // The factory runs once, so the URL is loaded at creation only and a later
                    // change to url does not reload the page.
                    loadUrl(url)
                    // Published only after loadUrl, so anything reading the reference sees a view
                    // that has already started loading.
                    webViewRef.value = this
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }
}
