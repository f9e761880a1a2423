/*
 * Disposal result that calls vm.resetSauvegarde() when its DisposableEffect leaves composition or
 * restarts.
 */
package com.galsalix.app.ui.vendeur

import androidx.compose.runtime.DisposableEffectResult

class ResetSauvegardeEffect(private val vm: VendeurViewModel) : DisposableEffectResult {
    override fun dispose() { vm.resetSauvegarde() }
}
