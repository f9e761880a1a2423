package com.galsalix.app.core

import kotlin.coroutines.cancellation.CancellationException

/** Résultat d'un appel aux dépôts : la donnée, ou le message d'erreur à montrer. */
sealed class AppResult<out T> {
    data class Success<out T>(val data: T) : AppResult<T>()
    data class Error(val message: String) : AppResult<Nothing>()
}

/** Exécute [block] et change toute exception (sauf l'annulation) en [AppResult.Error]. */
suspend fun <T> safeCall(block: suspend () -> T): AppResult<T> = try {
    AppResult.Success(block())
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    AppResult.Error(e.message ?: "Une erreur est survenue.")
}
