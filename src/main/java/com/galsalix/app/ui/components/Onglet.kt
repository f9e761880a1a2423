package com.galsalix.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Modèle de données pour un onglet.
 *
 * @param libelle Texte de l'onglet
 * @param icone Vecteur icône
 */
data class Onglet(
    val libelle: String,
    val icone: ImageVector
)
