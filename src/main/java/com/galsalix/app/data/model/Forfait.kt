/*
 * Defines the seller plans as enum constants, each carrying a monthly price, product and video
 * caps, feature flags and a commission fraction; avantages turns these values into a list of
 * display strings.
 */
package com.galsalix.app.data.model

/** Les 6 forfaits des vendeurs. */
enum class Forfait(
    val libelle: String,
    val prixMensuel: Int,      // par mois
    val maxProduits: Int,
    val maxVideos: Int,
    val api: Boolean,          // synchronisation des articles et prix via API
    val badgeVerifie: Boolean,
    val miseEnAvant: Boolean,
    val commission: Double     // fraction, ex. 0.07 = 7 %
) {
    GRATUIT("Gratuit",        0,   10000,  0, false, false, false, 0.10),
    PRO("Pro",                50,  10000,  1, false, false, false, 0.07),
    CLASSE_C("Classe C",      100, 10000,  3, false, false, false, 0.06),
    CLASSE_B("Classe B",      150, 10000,  5, true,  false, false, 0.05),
    CLASSE_A("Classe A",      200, 10000, 10, true,  true,  false, 0.04),
    CLASSE_S("Classe S",      300, 10000, 20, true,  true,  true,  0.03);

    val avantages: List<String>
        get() = buildList {
            // The "%,d" format groups digits with the default locale's separator, and commas then
            // become spaces: with a comma-grouping locale, 10000 gives "10,000" and then "10 000".
            add(if (maxProduits == Int.MAX_VALUE) "Produits illimités" else "Jusqu'à ${"%,d".format(maxProduits).replace(',', ' ')} produits")
            // The fraction is shown as a whole percent, so 0.07 × 100 is printed as "7".
            add("Commission ${"%.0f".format(commission * 100)} % par article vendu")
            if (maxVideos > 0) add("$maxVideos vidéo(s) sur votre chaîne")
            if (api) add("API : vos articles et prix synchronisés automatiquement")
            if (badgeVerifie) add("Badge « Vendeur vérifié » ✔")
            if (miseEnAvant) add("Mise en avant sur l'accueil")
        }
}
