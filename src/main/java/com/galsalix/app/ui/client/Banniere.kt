package com.galsalix.app.ui.client

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Une bannière (ou son placeholder) : badge + titre + sous-titre + dégradé. */
data class Banniere(
    val badge: String,
    val titre: String,
    val sousTitre: String,
    val couleurs: List<Color>,
    val icone: ImageVector?   // null pour le placeholder (pas d'icône)
)
