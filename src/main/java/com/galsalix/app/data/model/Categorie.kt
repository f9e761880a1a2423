/*
 * Describes a category, active by default; defaults on every property give Firestore its
 * no-argument constructor.
 */
package com.galsalix.app.data.model

data class Categorie(
    val id: String = "",
    val nom: String = "",
    val icone: String = "",
    val actif: Boolean = true
)
