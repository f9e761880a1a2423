/*
 * Composable wrapper that shows the given message in an ErrorBanner when invoked.
 */
package com.galsalix.app.ui.client

import androidx.compose.runtime.Composable

import com.galsalix.app.ui.components.ErrorBanner

class ErrorBannerContent(
    private val message: String
) {
    @Composable
    operator fun invoke() {
        ErrorBanner(message)
    }
}
