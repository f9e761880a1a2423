package com.galsalix.app.ui.components

/**
 * Yields null for every item; a null key lets Compose fall back to position.
 */
private val DefaultItemKey: (Any) -> Any? = { null }
