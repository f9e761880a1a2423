/*
 * Starts the app by setting Compose content in which GalsaLixTheme wraps AppNavHost.
 */
package com.galsalix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.galsalix.app.navigation.AppNavHost
import com.galsalix.app.ui.theme.GalsaLixTheme

/** Point d'entrée : le thème de l'application autour du routeur. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wrapping the host here gives every screen it shows the same theme.
        setContent { GalsaLixTheme { AppNavHost() } }
    }
}
