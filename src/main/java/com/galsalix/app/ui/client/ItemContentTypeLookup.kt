package com.galsalix.app.ui.client

/**
 * Donne le `contentType` de l'élément placé à un index de la liste.
 */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items, with no bounds check here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
