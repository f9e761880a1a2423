/*
 * Lists vendor activity types, each carrying a display label and an emoji. Inline comments group
 * the constants into commerce, workshop, economic sectors, businesses and services, and a generic
 * AUTRE fallback.
 */
package com.galsalix.app.data.model

/** Type d'activité d'un vendeur, avec son libellé et son emoji. */
enum class TypeVendeur(val libelle: String, val emoji: String) {
    // Commerce
    BOUTIQUE("Boutique", "🛍️"),
    /**
     * The libelle text has accents and spaces, so it differs from the constant name that name()
     * and valueOf() use.
     */
    SUPERMARCHE("Supermarché", "🛒"),
    PHARMACIE("Pharmacie", "💊"),
    ELECTRONIQUE("Store électronique", "📱"),
    MODE("Mode & beauté", "👗"),
    ALIMENTATION("Alimentation", "🍚"),
    RESTAURANT("Restaurant", "🍽️"),
    QUINCAILLERIE("Quincaillerie", "🧱"),
    // Atelier / technique
    ATELIER("Atelier", "🛠️"),
    AUTO("Auto-moto", "🚗"),
    // Secteurs économiques
    AGRICULTURE("Agriculture", "🌽"),
    MINIER("Minier", "⛏️"),
    // Entreprise & service
    ENTREPRISE("Entreprise", "🏢"),
    CABINET("Cabinet / services", "⚖️"),
    IMMOBILIER("Immobilier", "🏠"),
    HOTEL("Hôtel & lodge", "🏨"),
    TRANSPORT("Agence de transport", "🚌"),
    LOCATION_VEHICULE("Location de véhicules", "🚙"),
    EVENEMENT("Salles & événementiel", "🎉"),
    SALON("Salon de beauté & coiffure", "💇"),
    CLINIQUE("Clinique & santé", "🩺"),
    /**
     * GARAGE is listed with services and AUTO with workshops; they stay separate constants.
     */
    GARAGE("Garage & réparation", "🔧"),
    FORMATION("École & formation", "🎓"),
    // Générique
    AUTRE("Autre", "✨")
}
