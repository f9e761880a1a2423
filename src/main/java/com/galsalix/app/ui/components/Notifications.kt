/*
 * Provides the notification side of the interface: a bell with an unread badge, a full-screen
 * list, Android system notifications for newly arrived unread items, and a prompt when a newer app
 * version is published. The bell reads its count and open action from LocalNotifs, which a caller
 * higher in the tree must provide. The list screen and NotificationsSysteme both collect the same
 * NotificationsViewModel.notifications flow, so any new emission updates the list and may post
 * system notifications. VerificationMiseAJour compares the version code from financeRepository
 * with the installed one.
 */
package com.galsalix.app.ui.components

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.galsalix.app.MainActivity
import com.galsalix.app.R
import com.galsalix.app.data.model.Notif
import com.galsalix.app.di.AppContainer
import com.galsalix.app.ui.theme.BleuRDC

/** Notifications locales (Android) : affichées si le téléphone a permis l'accès. */
private const val CANAL = "allcongomarkets"

/** État des notifications partagé (nombre de non lues, ouverture de l'écran). */
data class EtatNotifs(val nonLues: Int = 0, val ouvrir: () -> Unit = {})
/**
 * Without a provider the default EtatNotifs applies: zero unread and a no-op open action, so the
 * bell shows no badge and does nothing when tapped.
 */
val LocalNotifs = staticCompositionLocalOf { EtatNotifs() }

/** Cloche avec badge de notifications non lues. */
@Composable
fun ClocheNotifications(tint: Color = LocalContentColor.current) {
    val etat = LocalNotifs.current
    IconButton(onClick = etat.ouvrir) {
        // The badge appears only for a strictly positive count: 3 shows "3", while 0 shows the
        // bare icon.
        BadgedBox(badge = { if (etat.nonLues > 0) Badge { Text(etat.nonLues.toString()) } }) {
            Icon(Icons.Filled.Notifications, contentDescription = "Notifications", tint = tint)
        }
    }
}

/** Emoji associé au type de notification. */
private fun Notif.emoji(): String = when (type) {
    "AVIS" -> "⭐"
    "COMMANDE" -> "🛒"
    "VALIDATION" -> "✅"
    "MESSAGE" -> "💬"
    "PAIEMENT" -> "💳"
    "RETRAIT" -> "💰"
    else -> "🔔"
}

/** Écran complet : liste des notifications. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EcranNotifications(vm: NotificationsViewModel, onBack: () -> Unit) {
    val liste by vm.notifications.collectAsState()
    // Keyed on Unit, so the effect is set up once; its onDispose runs when the screen leaves
    // composition, which calls actualiser(true) each time the user leaves the list.
    DisposableEffect(Unit) {
        onDispose { vm.actualiser(true) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Notifications") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = null) }
                },
                actions = {
                    TextButton(onClick = { vm.toutLu() }, colors = ButtonDefaults.textButtonColors(contentColor = Color.White)) { Text("Tout lu") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BleuRDC, titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                ),
            )
        },
    ) { p ->
        if (liste.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(p), contentAlignment = Alignment.Center) { Text("Aucune notification pour le moment.") }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(p)) {
                // Keys by id keep each row's identity stable across list updates; LazyColumn
                // requires these keys to be unique within the list.
                items(liste, key = { it.id }) { n ->
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text("${n.emoji()} ${n.titre}")
                        Text(n.texte)
                    }
                }
            }
        }
    }
}

/** Détecte les notifications non lues (arrivées depuis l'ouverture de l'app ou via le rafraîchissement
 *  automatique) et les affiche en notification système Android (visibles même hors de l'app). */
@Composable
fun NotificationsSysteme(vm: NotificationsViewModel) {
    val context = LocalContext.current
    val liste by vm.notifications.collectAsState()
    // Holds the ids already handled, so a re-emitted list does not post the same notification
    // twice; being remembered, the set is lost when this composable leaves composition.
    val dejaVues = remember { mutableSetOf<String>() }
    // Items dated more than 5 seconds before the first composition are never posted: with debut =
    // T - 5000, an unread item dated T - 10000 is skipped.
    val debut = remember { System.currentTimeMillis() - 5_000 } // garde-fou contre un flot de notifications avant l'ouverture
    // Restarts whenever a new list value arrives; an undated item counts as Long.MAX_VALUE, so it
    // always passes the date check.
    LaunchedEffect(liste) {
        liste.filter { !it.lu && it.id !in dejaVues && (it.date?.time ?: Long.MAX_VALUE) > debut }
            .forEach { afficher(context, it) }
        // Adds every id in the list, including read and too-old ones, so an item skipped here is
        // not posted later, even if it becomes unread again.
        dejaVues += liste.map { it.id }
    }
}

/** Crée le canal (idempotent) et publie la notification système, si la permission est accordée. */
@SuppressLint("MissingPermission")
private fun afficher(ctx: Context, n: Notif) {
    // On API 33 and above, returns silently when POST_NOTIFICATIONS is not granted; below 33 no
    // runtime check is made.
    if (Build.VERSION.SDK_INT >= 33 &&
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
    ) return
    val gestionnaire = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    gestionnaire.createNotificationChannel(NotificationChannel(CANAL, "AllCongoMarkets", NotificationManager.IMPORTANCE_HIGH))
    val intent = Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    // Request code 0 and an identical intent are used for every notification, so all of them share
    // one PendingIntent that opens MainActivity, reusing the top instance because of SINGLE_TOP.
    val pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    // BigTextStyle shows the full text when the notification is expanded, and auto-cancel removes
    // the notification once it is tapped.
    val notif = NotificationCompat.Builder(ctx, CANAL)
        .setSmallIcon(R.drawable.ic_launcher_foreground)
        .setContentTitle(n.titre)
        .setContentText(n.texte)
        .setStyle(NotificationCompat.BigTextStyle().bigText(n.texte))
        .setAutoCancel(true)
        .setContentIntent(pi)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()
    // Identifiant stable par notification id pour éviter les doublons en cas de réaffichage.
    runCatching { NotificationManagerCompat.from(ctx).notify(n.id.hashCode(), notif) }
}

/** Code de version de l'application installée. */
fun versionInstallee(ctx: Context): Long {
    val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
    // longVersionCode exists from API 28; older devices fall back to the int versionCode, widened
    // to Long so both branches compare the same way.
    return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
}

/** Vérifie s'il existe une version publiée plus récente, et l'annonce avec un lien de téléchargement. */
@Composable
fun VerificationMiseAJour(declencheur: Any?) {
    val context = LocalContext.current
    // Holds the published (version code, download URL) pair once a newer version is found; null
    // means no dialog.
    var dispo by remember { mutableStateOf<Pair<Long, String>?>(null) }
    var ignoree by remember { mutableStateOf(false) }
    // Runs again each time declencheur changes; a null trigger or a null result from
    // versionPubliee leaves dispo unchanged.
    LaunchedEffect(declencheur) {
        if (declencheur == null) return@LaunchedEffect
        val pub = AppContainer.financeRepository.versionPubliee() ?: return@LaunchedEffect
        // For example, a published version 12 against an installed 11, with a non-blank URL, sets
        // dispo and shows the dialog; an equal or lower code does not.
        if (pub.first > versionInstallee(context) && pub.second.isNotBlank()) dispo = pub
    }
    val m = dispo
    // Once ignoree is true the dialog stays hidden while this composable remains in composition,
    // even if a later check finds an even newer version.
    if (m != null && !ignoree) {
        // Every path out of the dialog sets ignoree: dismissing it, tapping "Plus tard", or
        // tapping "Mettre à jour" (even when no app can open the URL and the
        // ActivityNotFoundException is swallowed).
        AlertDialog(
            onDismissRequest = { ignoree = true },
            confirmButton = {
                Button(onClick = {
                    try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(m.second)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    catch (e: ActivityNotFoundException) {}
                    ignoree = true
                }) { Text("Mettre à jour") }
            },
            dismissButton = { TextButton(onClick = { ignoree = true }) { Text("Plus tard") } },
            icon = { Icon(Icons.Filled.Info, contentDescription = null) },
            title = { Text("Mise à jour disponible") },
            text = { Text("Une nouvelle version de l'application est disponible.") },
        )
    }
}
