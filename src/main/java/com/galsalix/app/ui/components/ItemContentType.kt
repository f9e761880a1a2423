package com.galsalix.app.ui.components

private class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Same index rule as ItemKey; a null content type is passed through.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
