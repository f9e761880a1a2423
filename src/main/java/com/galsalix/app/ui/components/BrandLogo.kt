/*
 * Draws the brand mark from an image resource plus a three-part styled wordmark. BrandLogo places
 * LogoIcone first, then an 8 dp gap, then BrandWordmark. It passes one white flag to both, so the
 * icon variant and the text colors switch together. Each piece can also be used on its own.
 */
package com.galsalix.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galsalix.app.R
import com.galsalix.app.ui.theme.BleuRDC
import com.galsalix.app.ui.theme.JauneRDC
import com.galsalix.app.ui.theme.RougeRDC

@Composable
fun LogoIcone(modifier: Modifier = Modifier, white: Boolean = false) {
    // The white flag picks the logo_acm_blanc drawable instead of logo_acm, and the modifier is
    // applied as given, so the caller sets the icon size.
    Image(
        painter = painterResource(if (white) R.drawable.logo_acm_blanc else R.drawable.logo_acm),
        contentDescription = "AllCongoMarkets",
        modifier = modifier
    )
}

@Composable
fun BrandWordmark(white: Boolean = false, taille: TextUnit = 22.sp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // In white mode "All" is white and "Congo" is yellow; otherwise both use BleuRDC. The same
        // negative letter spacing tightens all three words.
        Text(
            "All", color = if (white) Color.White else BleuRDC, fontSize = taille,
            fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp
        )
        Text(
            "Congo", color = if (white) JauneRDC else BleuRDC, fontSize = taille,
            fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.5).sp
        )
        Spacer(Modifier.width(4.dp))
        // "Markets" sits on a red rounded badge and stays yellow in both modes; its 6 dp
        // horizontal padding lies inside the badge.
        Surface(shape = RoundedCornerShape(6.dp), color = RougeRDC) {
            Text(
                "Markets",
                modifier = Modifier.padding(horizontal = 6.dp),
                color = JauneRDC,
                fontSize = taille,
                fontWeight = FontWeight.ExtraBold,
                letterSpacing = (-0.5).sp
            )
        }
    }
}

@Composable
fun BrandLogo(
    white: Boolean = false,
    logoSize: Dp = 36.dp,
    wordmarkSize: TextUnit = 20.sp
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Icon size and text size are set separately: the defaults give a 36 dp icon beside 20 sp
        // text, while BrandWordmark alone defaults to 22 sp.
        LogoIcone(modifier = Modifier.size(logoSize), white = white)
        Spacer(Modifier.width(8.dp))
        BrandWordmark(white = white, taille = wordmarkSize)
    }
}
