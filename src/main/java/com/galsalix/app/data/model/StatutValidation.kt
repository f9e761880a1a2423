/*
 * Three review outcomes: pending, approved or refused.
 */
package com.galsalix.app.data.model

enum class StatutValidation { EN_ATTENTE, APPROUVEE, REFUSEE }
