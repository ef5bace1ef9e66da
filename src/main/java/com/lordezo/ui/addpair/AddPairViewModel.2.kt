package com.lordezo.ui.addpair

import com.lordezo.domain.model.DeleteBehavior
import com.lordezo.domain.model.SyncDirection
import java.net.URLDecoder

/** The default Delete behavior for a chosen direction: one-way pairs keep deletions, two-way mirrors. */
fun recommendedDeleteBehavior(direction: SyncDirection): DeleteBehavior = when (direction) {
    SyncDirection.UPLOAD_ONLY, SyncDirection.DOWNLOAD_ONLY -> DeleteBehavior.KEEP
    SyncDirection.TWO_WAY -> DeleteBehavior.MIRROR
}

/**
 * Display/container leaf name of a picked folder. The path is percent-decoded first, so a SAF tree
 * document id like "primary%3AMusic" becomes "primary:Music"; everything up to the last ':' is dropped,
 * then trailing '/' and any parent segments. A plain local path (no ':' after decoding) only loses its
 * parent segments. Falls back to "folder" when nothing is left.
 */
fun folderLeafName(path: String): String {
    // A malformed escape such as a lone '%' throws, and the raw path is used instead. Decoding
    // also turns '+' into a space.
    val decoded = try {
        URLDecoder.decode(path, "UTF-8")
    } catch (_: Exception) {
        path
    }
    // Example: "/storage/emulated/0/DCIM/" gives "DCIM".
    return decoded.substringAfterLast(':').trimEnd('/').substringAfterLast('/').ifBlank { "folder" }
}

/** Returns [base] sanitized to a filesystem-safe name, de-duplicated against [used] (collision → name_2, name_3…).
 *  Replaces '/' and '\' with '_' so the result is always a single directory name, and records the
 *  returned name in [used]. */
fun uniqueSubName(base: String, used: MutableSet<String>): String {
    val safe = base.replace('/', '_').replace('\\', '_').ifBlank { "folder" }
    if (used.add(safe)) return safe
    var n = 2
    // Suffixes start at 2: with "Music" and "Music_2" taken, this returns and records "Music_3".
    while (!used.add("${safe}_$n")) n++
    return "${safe}_$n"
}
