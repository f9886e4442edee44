/*
 * Extracts a zip archive into a sibling folder named after it without its extension. Each entry is
 * mapped to an output path, entries resolving outside that folder are dropped, parent folders are
 * created as needed, and only file entries are copied.
 */
package com.teldelor.exceed.data.remote.utils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

fun File.unzip() {
    data class ZipIO(val entry: ZipEntry, val output: File)

    // For example, /data/app.zip extracts into /data/app.
    val targetFolder = File(parentFile.absolutePath + File.separator + nameWithoutExtension)
    val cachePath = targetFolder.absolutePath
    if (!File(cachePath).exists()) {
        File(cachePath).mkdirs()
    }
    // The trailing separator keeps a sibling such as /data/app2 from passing the prefix check.
    val rootCanonicalPath = File(cachePath).canonicalPath + File.separator
    ZipFile(this).use { zip ->
        zip
            .entries()
            .asSequence()
            .map { ZipIO(it, File(cachePath + File.separator + it.name)) }
            // skip entries whose path would resolve outside the target folder
            .filter { it.output.canonicalPath.startsWith(rootCanonicalPath) }
            .map { io ->
                io.output.parentFile?.run {
                    if (!exists()) mkdirs()
                }
                io
            }
            .filter { !it.entry.isDirectory }
            .forEach { (entry, output) ->
                zip.getInputStream(entry).use { input ->
                    FileOutputStream(output).use { output ->
                        input.copyTo(output)
                    }
                }
            }
    }
}
