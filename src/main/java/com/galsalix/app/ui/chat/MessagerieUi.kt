/*
 * Renders the messaging screens in Compose: a list of the signed-in user's conversations and a
 * single chat screen, both driven by flows on MessagerieViewModel. Each screen compares vm.uid
 * with a conversation's clientId to decide whether the user is the client or the seller side. That
 * choice decides which unread counter and which counterpart name are shown. The chat screen finds
 * its conversation by id in the same conversations flow and collects that conversation's messages
 * from vm.messages. It marks incoming messages read and sends text through vm.envoyer; a private
 * helper draws each message bubble.
 */
package com.galsalix.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.galsalix.app.data.model.Conversation
import com.galsalix.app.data.model.Message
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.JauneRDC
import com.galsalix.app.ui.theme.RougeRDC
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Top-level formatter created once and used by Bulle for timestamps; for example, 5 March at 14:07
 * formats as "05/03 14:07", with no year and a 24-hour clock.
 */
private val HEURE = SimpleDateFormat("dd/MM HH:mm", Locale.FRANCE)

/** Liste des conversations de l'utilisateur connecté (Client ou Vendeur). */
@Composable
fun ListeConversations(
    vm: MessagerieViewModel,
    onOuvrir: (Conversation) -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this list whenever the view model's conversations flow emits a new
    // list.
    val conversations by vm.conversations.collectAsState()
    // Any uid that differs from a conversation's clientId is treated as the seller side in the
    // branches below.
    val uid = vm.uid

    if (conversations.isEmpty()) {
        Box(modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Text(
                "Aucune discussion pour le moment.\nContactez un vendeur depuis la fiche d'un produit ou la page d'une boutique.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Early return, so with an empty list only the placeholder message is composed and no
        // LazyColumn is created.
        return
    }

    LazyColumn(modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
        // Rows are keyed by conversation id, which LazyColumn requires to be unique; a repeated id
        // in the list makes it throw.
        items(conversations, key = { it.id }) { c ->
            val nonLus = if (uid == c.clientId) c.nonLusClient else c.nonLusVendeur
            // The client sees the shop name, and anyone else sees the client's name.
            val autrePartie = if (uid == c.clientId) c.boutiqueNom else c.clientNom
            // A blank last message, including whitespace only such as "  ", shows the "Nouvelle
            // conversation" placeholder instead.
            val apercu = if (c.dernierMessage.isBlank()) "Nouvelle conversation" else c.dernierMessage
            ListItem(
                colors = ListItemDefaults.colors(containerColor = BleuRDC.copy(alpha = 0.08f)),
                leadingContent = { Icon(Icons.Filled.Chat, contentDescription = null, tint = BleuRDC) },
                headlineContent = {
                    Text(autrePartie, fontWeight = if (nonLus > 0) FontWeight.Bold else FontWeight.Medium)
                },
                supportingContent = { Text(apercu, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                trailingContent = {
                    if (nonLus > 0) {
                        // The badge and the bold headline appear only for a positive count; zero
                        // shows a plain row with no badge.
                        Badge { Text(nonLus.toString()) }
                    }
                },
                modifier = Modifier.clickable { onOuvrir(c) },
            )
            // A divider follows every row, including the last one.
            HorizontalDivider()
        }
    }
}

/** Écran de discussion (messages + saisie + rappel sécurité Mobile Money). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EcranChat(vm: MessagerieViewModel, conversationId: String, onBack: () -> Unit) {
    val conversations by vm.conversations.collectAsState()
    // Null until the conversations flow holds this id; while it is null the text field and send
    // button stay disabled and the title falls back to "Discussion".
    val conversation = conversations.firstOrNull { it.id == conversationId }
    // Remembered per conversationId, so the messages flow is created once per conversation instead
    // of on every recomposition, which would restart collection; the list starts empty until the
    // first emission.
    val messages by remember(conversationId) { vm.messages(conversationId) }.collectAsState(initial = emptyList())
    val erreur by vm.erreur.collectAsState()
    val uid = vm.uid
    var texte by remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Auto-scroll sur le dernier message + marquage des messages reçus comme lus
    LaunchedEffect(messages.size, conversation?.id) {
        // The effect reruns when the message count or the loaded conversation id changes; with 5
        // messages it scrolls to index 4, the newest item.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
        conversation?.let { c ->
            val nonLus = if (uid == c.clientId) c.nonLusClient else c.nonLusVendeur
            // Calls marquerLu only when this user's own counter is positive, so a rerun with a
            // zero counter sends nothing.
            if (nonLus > 0) vm.marquerLu(c)
        }
    }

    // Falls back to "Discussion" when the conversation is not yet loaded or the chosen name is
    // blank.
    val autrePartie = conversation?.let {
        if (uid == it.clientId) it.boutiqueNom else it.clientNom
    }.orEmpty().ifBlank { "Discussion" }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(autrePartie, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        conversation?.let {
                            // Subtitle shows whichever name the title did not use; when the title
                            // is the fallback "Discussion", it shows the shop name.
                            Text(
                                if (autrePartie == it.boutiqueNom) it.clientNom else it.boutiqueNom,
                                color = Color.White.copy(alpha = 0.8f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BleuRDC,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                ),
            )
        },
        bottomBar = {
            Surface(color = Color.White, shadowElevation = 8.dp) {
                // A closed conversation replaces the whole input row with a notice; a null
                // conversation still shows the row, but disabled.
                if (conversation?.bloquee == true) {
                    Text(
                        "Cette discussion a été clôturée.",
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Field grows to at most three lines and takes the row's remaining width
                        // beside the send button.
                        OutlinedTextField(
                            value = texte,
                            onValueChange = { texte = it },
                            placeholder = { Text("Votre message…") },
                            modifier = Modifier.weight(1f),
                            maxLines = 3,
                            enabled = conversation != null,
                        )
                        // Sends the text exactly as typed, without trimming, and clears the field
                        // right after the call; blank text keeps the button disabled.
                        IconButton(
                            onClick = {
                                conversation?.let { vm.envoyer(it, texte); texte = "" }
                            },
                            enabled = conversation != null && texte.isNotBlank(),
                        ) {
                            Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Envoyer")
                        }
                    }
                }
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(MaterialTheme.colorScheme.background)) {
            erreur?.let {
                // Tapping the error text calls erreurVue on the view model.
                Text(it, modifier = Modifier.padding(8.dp).clickable { vm.erreurVue() }, color = RougeRDC)
            }
            // Rappel sécurité Mobile Money, affiché en permanence.
            Text(
                "🔒 Pour votre sécurité, payez uniquement via AllCongoMarkets et ne partagez jamais vos codes Mobile Money.",
                modifier = Modifier.fillMaxWidth().background(JauneRDC.copy(alpha = 0.18f)).padding(8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // Placed after the error and the security banner, so the message list gets the
            // remaining height below them.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Messages are keyed by id, and deMoi is true only when the sender uid matches the
                // current user.
                items(messages, key = { it.id }) { m ->
                    Bulle(m, deMoi = m.senderUid == uid)
                }
            }
        }
    }
}

/**
 * Draws one message: the user's own messages sit on the right in blue with white text, and the
 * other party's sit on the left in white.
 */
@Composable
private fun Bulle(message: Message, deMoi: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (deMoi) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The smaller 4 dp bottom corner sits on the sender's side, and the bubble is capped at
        // 280 dp wide so long text wraps.
        Surface(
            shape = RoundedCornerShape(
                topStart = 16.dp, topEnd = 16.dp,
                bottomStart = if (deMoi) 16.dp else 4.dp,
                bottomEnd = if (deMoi) 4.dp else 16.dp,
            ),
            color = if (deMoi) BleuRDC else Color.White,
            shadowElevation = 1.dp,
            modifier = Modifier.widthIn(max = 280.dp),
        ) {
            Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                Text(
                    message.texte,
                    color = if (deMoi) Color.White else Color(0xFF111827),
                )
                // The timestamp line is left out entirely when the message has no date.
                message.date?.let {
                    Text(
                        HEURE.format(it),
                        color = if (deMoi) Color.White.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.align(Alignment.End),
                    )
                }
            }
        }
    }
}
