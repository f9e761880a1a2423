/*
 * Builds the app's single light Material 3 theme: a color scheme that maps the palette constants
 * to Material roles, a corner-shape scale, and the default type scale. GalsaLixTheme passes all
 * three to MaterialTheme. No dark scheme is defined, and the system setting is never checked, so
 * the same colors always apply.
 */
package com.galsalix.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * surfaceTint is white, so tonal elevation on white surfaces shows no blue cast. error reuses the
 * secondary red.
 */
private val Light = lightColorScheme(
    primary = BleuRDC,
    onPrimary = Color.White,
    primaryContainer = BleuClair,
    onPrimaryContainer = BleuFonce,
    secondary = RougeRDC,
    onSecondary = Color.White,
    secondaryContainer = RougeClair,
    onSecondaryContainer = Color(0xFF7A0010),
    tertiary = JauneRDC,
    onTertiary = Color.Black,
    background = FondApp,
    onBackground = Color(0xFF111827),
    surface = Color.White,
    onSurface = Color(0xFF111827),
    surfaceVariant = Color(0xFFEDF1F7),
    onSurfaceVariant = TexteSecondaire,
    surfaceTint = Color.White,
    error = RougeRDC,
    outline = Color(0xFFC9D1DE),
    outlineVariant = Color(0xFFE1E6EE),
    surfaceContainerLowest  = Color.White,
    surfaceContainerLow     = Color(0xFFF9FAFC),
    surfaceContainer        = Color(0xFFF4F6FA),
    surfaceContainerHigh    = Color(0xFFEFF2F7),
    surfaceContainerHighest = Color(0xFFE9EDF4)
)

/**
 * Corner radii grow from 6 to 20 dp. extraLarge is not set, so it keeps Material's default.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp)
)

/** Material 3's default type scale. */
private val appTypography = Typography()

@Composable
fun GalsaLixTheme(content: @Composable () -> Unit) {
    // Screens wrapped in this read colors, shapes and type from MaterialTheme.
    MaterialTheme(colorScheme = Light, shapes = AppShapes, typography = appTypography, content = content)
}
