// Stand-in for the app's REST server (and the IM service's token call), not the real server:
// an HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that serves every path of the app's
// Retrofit interfaces from the in-memory Store, plus GET for uploaded media, generated images,
// product manuals (PDF) and news pages.
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {
    private val store = Store()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    /** "http://127.0.0.1:<port>/" */
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() { http.stop(0); pool.shutdownNow() }

    /** The last SMS code issued to this number (any form: "+86…", "86…" or the bare 11 digits), or null. */
    fun smsCode(mobile: String): String? = synchronized(store) { store.lastSms[normMobile(mobile)] }

    companion object {
        /** Starts on 127.0.0.1:[port]; port 0 takes a free port. */
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            val server = StubServer(http, pool)
            http.executor = pool
            http.createContext("/") { ex -> server.handle(ex) }
            http.start()
            return server
        }
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.joinToString("/")
            // links in replies use the host the caller used, so an emulator reaching the server by another
            // address still loads the images
            val host = ex.requestHeaders.getFirst("Host")?.takeIf { Regex("[A-Za-z0-9.:\\[\\]-]+").matches(it) }
            val base = if (host != null) "http://$host/" else url
            when (ex.requestMethod) {
                "POST" -> api(ex, path, base)
                "GET", "HEAD" -> static(ex, path, base)
                else -> send(ex, 405, "text/plain", "method not allowed".toByteArray())
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { send(ex, 500, JSON, gson.toJson(mapOf("code" to 500, "message" to "服务器内部错误", "data" to null)).toByteArray()) }
        } finally { ex.close() }
    }

    private fun api(ex: HttpExchange, path: String, base: String) {
        val route = routes[path]
            ?: return send(ex, 404, JSON, gson.toJson(mapOf("code" to 404, "message" to "接口不存在: /$path", "data" to null)).toByteArray())
        val bytes = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val auth = (ex.requestHeaders.getFirst("Authorization") ?: ex.requestHeaders.getFirst("token") ?: ex.requestHeaders.getFirst("X-Token"))
            ?.trim()?.let { if (it.startsWith("Bearer ", true)) it.substring(7).trim() else it }?.takeIf { it.isNotEmpty() }
        val out: Map<String, Any?> = synchronized(store) {
            try {
                val body = JsonObject(); val files = mutableListOf<Part>()
                when {
                    type.startsWith("multipart/", true) -> multipart(bytes, type).forEach {
                        if (it.filename == null && it.name != "file") body.addProperty(it.name, String(it.data, Charsets.UTF_8)) else files += it }
                    type.startsWith("application/x-www-form-urlencoded", true) -> String(bytes, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }
                        .forEach { kv -> body.addProperty(URLDecoder.decode(kv.substringBefore('='), "UTF-8"), URLDecoder.decode(kv.substringAfter('=', ""), "UTF-8")) }
                    bytes.isNotEmpty() -> runCatching { JsonParser().parse(String(bytes, Charsets.UTF_8)) }.getOrNull()
                        ?.takeIf { it.isJsonObject || it.isJsonNull }?.let { if (it.isJsonObject) it.asJsonObject.entrySet().forEach { (k, v) -> body.add(k, v) } }
                        ?: throw Fail(400, "请求格式错误")
                }
                store.tick()
                val user = store.userByToken(auth)
                if (route.needsUser && user == null) throw Fail(401, "请先登录")
                when (val r = route.fn(store, Call(Body(body), user, files, auth))) {
                    is Raw -> r.body
                    is Reply -> linkedMapOf("code" to r.code, "message" to r.message, "data" to r.data)
                    else -> linkedMapOf("code" to 200, "message" to "success", "data" to r)
                }
            } catch (f: Fail) { linkedMapOf("code" to f.code, "message" to f.message, "data" to null) }
        }
        send(ex, 200, JSON, gson.toJson(out).replace("\"@/", "\"$base").toByteArray())
    }

    private fun static(ex: HttpExchange, path: String, base: String) {
        val name = path.substringAfterLast('/').substringBeforeLast('.')
        val ext = path.substringAfterLast('.', "").lowercase()
        val id = name.toIntOrNull() ?: -1
        fun html(title: String, body: String) = send(ex, 200, "text/html; charset=utf-8",
            "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>$title</title></head><body>$body</body></html>"
                .replace("\"@/", "\"$base").toByteArray())
        synchronized(store) {
            when {
                path.startsWith("media/") -> {
                    val m = store.media[id]
                    if (m != null) send(ex, 200, MIME[m.ext] ?: "application/octet-stream", m.bytes) else send(ex, 200, "image/png", png(name.hashCode()))
                }
                path.startsWith("files/") && ext == "pdf" -> store.items[id]?.let { send(ex, 200, "application/pdf", pdf("Product manual", "No. EQ${it.id}")) }
                    ?: send(ex, 404, "text/plain", "not found".toByteArray())
                path.startsWith("pages/news/") -> store.seed.news.firstOrNull { it.id == id }
                    ?.let { html(it.title, "<h2>${it.title}</h2><p style=\"color:#999\">${it.date}</p>${it.content}") }
                    ?: send(ex, 404, "text/plain", "not found".toByteArray())
                path.startsWith("pages/equipment/") -> store.items[id]
                    ?.let { html(it.title, "<h2>${it.title}</h2><p>¥${store.price(it)}</p><p>${it.description}</p>" +
                        it.images.joinToString("") { m -> "<img src=\"${store.img(m)}\" width=\"100%\">" }) }
                    ?: send(ex, 404, "text/plain", "not found".toByteArray())
                path.isEmpty() -> send(ex, 200, "text/plain; charset=utf-8", "Stand-in for the app's REST server (not the real server).\n".toByteArray())
                else -> send(ex, 404, "text/plain", "not found".toByteArray())
            }
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") { ex.sendResponseHeaders(status, -1); return }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

private const val JSON = "application/json; charset=utf-8"

/** The parts of a multipart/form-data body. */
private fun multipart(body: ByteArray, type: String): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE).find(type)?.groupValues?.get(1) ?: throw Fail(400, "请求格式错误")
    val delim = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val crlf2 = "\r\n\r\n".toByteArray(Charsets.ISO_8859_1)
    val parts = mutableListOf<Part>()
    var pos = indexOf(body, delim, 0)
    while (pos >= 0) {
        val start = pos + delim.size + 2                                  // past the boundary and its CRLF (or "--")
        if (start > body.size || body[start - 2] == '-'.code.toByte()) break
        val next = indexOf(body, delim, start).takeIf { it >= 0 } ?: break
        val headEnd = indexOf(body, crlf2, start)
        if (headEnd in start until next) {
            val head = String(body, start, headEnd - start, Charsets.UTF_8)
            val end = if (next >= 2 && body[next - 2] == '\r'.code.toByte()) next - 2 else next
            val name = Regex("(?i)[;\\s]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val filename = Regex("(?i)filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            parts += Part(name, filename, body.copyOfRange(minOf(headEnd + 4, end), end))
        }
        pos = next
    }
    return parts
}

private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
    outer@ for (i in maxOf(from, 0)..a.size - b.size) { for (j in b.indices) if (a[i + j] != b[j]) continue@outer; return i }
    return -1
}

/** A 64×64 checked PNG in a colour taken from [seed], for seed images and any unknown media name. */
fun png(seed: Int): ByteArray {
    val (r, g, b) = listOf(16, 8, 0).map { 96 + ((seed ushr it) and 0x7F) }
    val raw = ByteArrayOutputStream()
    for (y in 0 until 64) { raw.write(0); for (x in 0 until 64) { val d = if ((x / 16 + y / 16) % 2 == 0) 0 else 40; raw.write(r - d); raw.write(g - d); raw.write(b - d) } }
    val out = ByteArrayOutputStream(); val data = DataOutputStream(out)
    fun chunk(type: String, content: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(content) }
        data.writeInt(content.size); data.write(type.toByteArray()); data.write(content); data.writeInt(crc.value.toInt())
    }
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(64); writeInt(64); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
    chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A one-page PDF with two lines of ASCII text. */
fun pdf(vararg lines: String): ByteArray {
    val text = lines.joinToString(" 0 -24 Td ") { "(" + it.replace(Regex("[()\\\\]"), "").filter { c -> c.code in 32..126 } + ") Tj" }
    val stream = "BT /F1 16 Tf 30 150 Td $text ET"
    val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${stream.length} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val sb = StringBuilder("%PDF-1.4\n"); val offsets = mutableListOf<Int>()
    objs.forEachIndexed { n, o -> offsets += sb.length; sb.append("${n + 1} 0 obj\n$o\nendobj\n") }
    val xref = sb.length
    sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n"); offsets.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
    sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return sb.toString().toByteArray(Charsets.ISO_8859_1)
}

/** Runs the stand-in on its own: `main [port]` (default 8080) prints the URL and keeps serving. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in REST server (not the real server) listening at ${server.url}")
    println("Seeded login: +8613800000000 / 123456. SMS codes are printed here.")
    Thread.currentThread().join()
}
