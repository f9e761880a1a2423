/*
 * Provides shared Compose pieces for error, loading and empty screens, plus a back-arrow icon and
 * a "Tout lu" label. `ErrorBanner` and `EmptyState` only lay out the text and action they are
 * given. `LoadingDialog` stays on screen until its caller stops composing it.
 */
package com.galsalix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.galsalix.app.ui.theme.RougeClair
import com.galsalix.app.ui.theme.RougeRDC
import com.galsalix.app.ui.theme.TexteSecondaire

/** Bandeau d'erreur rouge. */
@Composable
fun ErrorBanner(message: String) {
    Surface(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.small, color = RougeClair) {
        Text(message, Modifier.padding(12.dp), color = RougeRDC)
    }
}

/** Fenêtre d'attente bloquante. */
@Composable
fun LoadingDialog() {
    // An empty dismiss handler means neither back nor a tap outside closes the dialog. It goes
    // away only when the caller stops calling `LoadingDialog`, for example once a save leaves the
    // loading state.
    Dialog(onDismissRequest = {}) {
        Surface(shape = MaterialTheme.shapes.medium) {
            CircularProgressIndicator(Modifier.padding(24.dp))
        }
    }
}

/** État vide ou d'erreur : titre, message et action facultative ([onAction] ou [onClick]). */
@Composable
fun EmptyState(
    title: String,
    message: String = "",
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    onClick: (() -> Unit)? = onAction,
) {
    // `onClick` defaults to `onAction`, so callers may pass either one, and an explicit `onClick`
    // wins. The button appears only when both the label and a handler are non-null. A blank
    // message is not drawn at all.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
            if (message.isNotBlank()) Text(message, color = TexteSecondaire, textAlign = TextAlign.Center)
            if (actionLabel != null && onClick != null) Button(onClick = onClick) { Text(actionLabel) }
        }
    }
}

@Composable
fun IconBack() {
    // The `AutoMirrored` icon flips in right-to-left layouts. The description gives screen readers
    // the word "Retour".
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
}

@Composable
fun MarkAllReadContent() {
    Text("Tout lu")
}
