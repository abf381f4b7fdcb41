/*
 * Helpers that gzip bytes, write bytes as hex, and format a timestamp.
 */
package com.telvezo.android.cards.utils

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPOutputStream

fun gzipped(data: ByteArray): ByteArray {
    val out = ByteArrayOutputStream()
    // use closes the gzip stream, which writes its trailer before the bytes are read.
    GZIPOutputStream(out).use { it.write(data) }
    return out.toByteArray()
}

/**
 * Each byte becomes two lowercase hex digits, so -1 becomes "ff".
 */
fun ByteArray.toHexString(): String = joinToString("") { "%02x".format(it) }

/** "yyyy-MM-dd HH:mm" of a timestamp in milliseconds. */
fun yyyymmddHHMI(timestamp: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
