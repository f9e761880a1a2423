package com.galsalix.app.ui.theme

import androidx.compose.ui.graphics.Color

// Palette GalsaLix (bleu / rouge / jaune / blanc)
val BleuRDC    = Color(0xFF0A4FB5)
val BleuFonce  = Color(0xFF062F75)
val BleuClair  = Color(0xFFE6EEFB)   // conteneur clair primary
val RougeRDC   = Color(0xFFCE1021)
val RougeClair = Color(0xFFFDE7E9)   // conteneur clair secondary
val JauneRDC   = Color(0xFFF7D618)
val FondApp    = Color(0xFFF3F5F9)   // fond clair
val TexteSecondaire = Color(0xFF5B6475)
val VertSucces = Color(0xFF138A4C)

// Compat
val CongoGreen  = BleuRDC
/**
 * These compat names alias the current palette, so CongoGreen renders blue rather than green.
 */
val CongoYellow = JauneRDC
val CongoRed    = RougeRDC
