package com.galsalix.app.data.model

// ============ ADRESSE ============
data class Adresse(
    val id: String = "",
    val userId: String = "",
    val libelle: String = "",
    val ville: String = "",
    val quartier: String = "",
    val avenue: String = "",
    val telephone: String = ""
)
