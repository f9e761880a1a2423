// In-memory stand-in for Firebase Storage (not the real SDK), used so the app runs and is tested
// without Google services. Files are copied to a local folder instead of being uploaded.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException

/** The object at [path] ("dossier/uid/nom.jpg"); the root when [path] is empty. */
class StorageReference internal constructor(private val storage: FirebaseStorage, private val path: String) {

    /** [pathString] is relative; empty segments are dropped and ".." is refused. */
    fun child(pathString: String): StorageReference {
        val segments = (path.split("/") + pathString.split("/")).filter { it.isNotEmpty() }
        require(segments.none { it == "." || it == ".." }) { "invalid path: '$pathString'" }
        return StorageReference(storage, segments.joinToString("/"))
    }

    /**
     * Copies the file that [uri] points to (a file:// Uri or a bare path) to this object's place.
     * The real SDK returns an UploadTask; the app only awaits it, so a plain Task is returned,
     * whose result is [metadata]. Anything not readable as a file gives a failed Task.
     */
    fun putFile(uri: Uri, metadata: StorageMetadata): Task<StorageMetadata> = try {
        require(path.isNotEmpty()) { "Cannot upload to the root of the bucket." }
        val source = uri.takeIf { it.scheme == null || it.scheme == "file" }?.path?.let(::File)
        if (source == null || !source.isFile) throw IOException("Cannot read a file from $uri")
        synchronized(storage.lock) { source.copyTo(file(), overwrite = true) }
        Tasks.forResult(metadata)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    /** A file:// Uri of the stored copy; fails when nothing was uploaded here. */
    val downloadUrl: Task<Uri>
        get() {
            val target = file()
            val exists = synchronized(storage.lock) { path.isNotEmpty() && target.isFile }
            return if (exists) Tasks.forResult(Uri.fromFile(target))
            else Tasks.forException(IOException("Object does not exist at location: $path"))
        }

    private fun file() = File(storage.root, path)
}
