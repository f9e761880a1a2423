package com.galsalix.app.ui.client

/** Agrège le panier ({@code List<LignePanier>}) en total PAR DEVISE : « 12 USD + 17 500 CDF ». */
fun List<LignePanier>.totauxParDevise(): Map<String, Double> =
    groupBy { it.produit.devise }.mapValues { (_, lignes) -> lignes.sumOf { it.total } }

/** Arrondi 2 décimales lisible (évite 19.990000000000002). */
fun arrondi(x: Double): Double = Math.round(x * 100.0) / 100.0
