/*
 * Plain JVM checks of how safeCall wraps a result and of the phone and email validators that the
 * forms rely on.
 */
package com.galsalix.app.data

import com.galsalix.app.core.AppResult
import com.galsalix.app.core.isValidCongoPhone
import com.galsalix.app.core.isValidEmail
import com.galsalix.app.core.safeCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.cancellation.CancellationException

/** safeCall and the input rules the forms rest on (no Android class involved). */
class ReglesCoreTest {

    @Test
    fun safeCall_donneLaValeurOuLeMessageEtLaissePasserLAnnulation() = runBlocking {
        assertEquals(AppResult.Success(3), safeCall { 1 + 2 })
        // A failed require becomes an Error that carries the exception's message as its text.
        assertEquals(AppResult.Error("Votre panier est vide."), safeCall { require(false) { "Votre panier est vide." } })
        // A CancellationException is rethrown rather than wrapped, so coroutine cancellation still
        // propagates.
        assertThrows(CancellationException::class.java) {
            runBlocking { safeCall { throw CancellationException("stop") } }
        }
        // Ends the lambda on Unit so runBlocking returns Unit rather than the assertThrows value,
        // keeping the test method's return type void.
        Unit
    }

    @Test
    fun telephoneCongolais_0ou243SuiviDe9Chiffres() {
        // Accepted forms start with 0 or +243; spaces and hyphens between the digits do not
        // matter.
        listOf("0812345678", "+243812345678", "081 234 5678", "0991-234-567").forEach {
            assertTrue(it, isValidCongoPhone(it))
        }
        // Refused: empty, one digit short or long, a 07 start even at full length, 243 without the
        // plus, a foreign code, and letters.
        listOf("", "081234567", "08123456789", "0712345678", "243812345678", "+33612345678", "08123456ab").forEach {
            assertFalse(it, isValidCongoPhone(it))
        }
    }

    @Test
    fun email_unArobaseEtUnDomaineAPoint() {
        assertTrue(isValidEmail("client@galsalix.com"))
        // Spaces around the address are ignored, but a space inside it or a doubled @ is refused.
        assertTrue(isValidEmail("  client@galsalix.com "))
        listOf("", "client", "client@galsalix", "cli ent@galsalix.com", "a@@b.cd").forEach {
            assertFalse(it, isValidEmail(it))
        }
    }
}
