// Stand-in for Firebase Storage, which no registry here serves: the bucket is the local folder
// that the system property "storage.bucket" names.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor() {
    val reference get() = StorageReference(File(System.getProperty("storage.bucket", "bucket")))

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseStorage()
    }
}

class StorageReference(private val file: File) {
    val name: String get() = file.name

    /**
     * Returns a file Uri already completed; Firebase returns an https download URL from a network
     * request.
     */
    val downloadUrl: Task<Uri>
        get() = if (file.isFile) Tasks.forResult(Uri.fromFile(file))
        else Tasks.forException(FileNotFoundException("Object does not exist at location: $file"))

    fun child(path: String) = StorageReference(File(file, path))

    /** A missing folder lists as empty, as a bucket path with no objects does. */
    fun listAll(): Task<ListResult> {
        val all = file.listFiles()?.sortedBy { it.name }.orEmpty()
        val (folders, files) = all.partition { it.isDirectory }
        return Tasks.forResult(ListResult(files.map(::StorageReference), folders.map(::StorageReference)))
    }
}

class ListResult(val items: List<StorageReference>, val prefixes: List<StorageReference>)
