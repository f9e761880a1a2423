package com.galsalix.app.ui.vendeur

/** Une étape de checklist. action = libellé de l'action, optionnel. */
internal class Etape(val titre: String, val detail: String, val faite: Boolean, val action: String?, val onAction: () -> Unit)
