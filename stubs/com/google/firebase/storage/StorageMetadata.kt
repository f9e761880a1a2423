// In-memory stand-in for Firebase Storage (not the real SDK), used so the app runs and is tested
// without Google services. Files are copied to a local folder instead of being uploaded.
package com.google.firebase.storage

/** Metadata given with an upload; only the content type is kept. */
class StorageMetadata private constructor(val contentType: String?) {

    class Builder {
        private var contentType: String? = null

        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }

        fun build(): StorageMetadata = StorageMetadata(contentType)
    }
}
