package com.galsalix.app.core

import java.util.Locale

/** Montant à deux décimales suivi de sa devise, ex. « 1 250,00 USD ». */
fun formatPrix(montant: Double, devise: String): String =
    String.format(Locale.FRANCE, "%,.2f %s", montant, devise)

private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$")

fun isValidEmail(email: String): Boolean = EMAIL.matches(email.trim())

/** Numéro congolais : 0812345678 ou +243812345678 (espaces et tirets ignorés). */
fun isValidCongoPhone(telephone: String): Boolean =
    Regex("^(0|\\+243)[89]\\d{8}$").matches(telephone.replace(Regex("[\\s-]"), ""))
