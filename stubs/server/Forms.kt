// Stands in for the app vendor's server (a replacement for tests and the start command): reads form and multipart bodies.
package stubserver

import java.net.URLDecoder

/**
 * Splits url-encoded and multipart bodies into parts, a part's bytes running from the blank line
 * after its headers to the next delimiter; Form lookups tell fields from files by whether a
 * filename is set, and text and number lookups give an empty string or 0 when absent.
 */
class Part(val name: String, val filename: String?, val bytes: ByteArray) {
    val text: String get() = String(bytes, Charsets.UTF_8)
}

class Form(val parts: List<Part>) {
    operator fun get(name: String): String = parts.firstOrNull { it.name == name && it.filename == null }?.text?.removeSurrounding("\"") ?: ""
    fun int(name: String): Int = get(name).trim().toDoubleOrNull()?.toInt() ?: 0
    fun ints(name: String): List<Int> = parts.filter { it.name == name }.mapNotNull { it.text.trim().toIntOrNull() }
    fun file(name: String): Part? = parts.firstOrNull { it.name == name && it.filename != null }
    fun files(prefix: String): List<Part> = parts.filter { it.filename != null && it.name.startsWith(prefix) }
    fun fields(): Map<String, String> = parts.filter { it.filename == null }.associate { it.name to it.text }
}

fun parseForm(body: String): List<Part> = body.split('&').filter { it.isNotEmpty() }.map {
    val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
    Part(k, null, URLDecoder.decode(it.substringAfter('=', ""), "UTF-8").toByteArray())
}

fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
    val boundary = ("\r\n--" + contentType.substringAfter("boundary=").substringBefore(';').trim('"', ' ')).toByteArray()
    val parts = ArrayList<Part>()
    // A leading CRLF lets the first delimiter match like the others.
    val all = "\r\n".toByteArray() + body
    var pos = indexOf(all, boundary, 0)
    while (pos >= 0) {
        val start = pos + boundary.size
        if (start + 1 >= all.size || (all[start] == '-'.code.toByte() && all[start + 1] == '-'.code.toByte())) break
        val headEnd = indexOf(all, "\r\n\r\n".toByteArray(), start)
        val next = indexOf(all, boundary, headEnd)
        if (headEnd < 0 || next < 0) break
        val disposition = String(all, start, headEnd - start).lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        parts.add(Part(name, filename, all.copyOfRange(headEnd + 4, next)))
        pos = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    if (from < 0) return -1
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}
