/*
 * A stand-in for a MinIO server, for running and testing this project here: not a rebuild of MinIO.
 * It keeps buckets, their policies and objects in memory and answers, path-style and without checking
 * signatures, only the requests that io.minio:minio 6.0.13 makes for MinioStorageProvider.
 */
package org.evvabex.support.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

class MinioStandIn {

    private class StoredObject(val contentType: String, val content: ByteArray)

    private class Bucket(var policy: String = "", val objects: MutableMap<String, StoredObject> = ConcurrentHashMap())

    private class Upload(val contentType: String) {
        val parts = ConcurrentSkipListMap<Int, ByteArray>()
    }

    private val buckets = ConcurrentHashMap<String, Bucket>()
    private val uploads = ConcurrentHashMap<String, Upload>()

    /**
     * 在 127.0.0.1 的指定端口启动 (0 为任一空闲端口)
     */
    fun start(port: Int): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }

    private fun handle(exchange: HttpExchange) {
        val bucketName = exchange.requestURI.path.removePrefix("/").substringBefore('/')
        val key = exchange.requestURI.path.removePrefix("/").substringAfter('/', "")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&')
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
        val sent = exchange.requestBody.readBytes()
        val body = if (exchange.requestHeaders.getFirst("Content-Encoding").orEmpty().contains("aws-chunked")) decodeChunks(sent) else sent
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
        val bucket = buckets[bucketName]
        val method = exchange.requestMethod

        when {
            method == "PUT" && key.isEmpty() && "policy" !in query -> {
                buckets.putIfAbsent(bucketName, Bucket())
                reply(exchange, 200)
            }
            bucket == null -> error(exchange, 404, "NoSuchBucket", "The specified bucket does not exist")
            key.isEmpty() && method == "HEAD" -> reply(exchange, 200)
            key.isEmpty() && method == "GET" && "location" in query ->
                reply(exchange, 200, "<LocationConstraint xmlns=\"$NS\"></LocationConstraint>")
            key.isEmpty() && method == "PUT" && "policy" in query -> {
                bucket.policy = String(body)
                reply(exchange, 204)
            }
            key.isEmpty() -> error(exchange, 501, "NotImplemented", "Not served by this stand-in")
            method == "POST" && "uploads" in query -> {
                val uploadId = UUID.randomUUID().toString()
                uploads[uploadId] = Upload(contentType)
                reply(exchange, 200, "<InitiateMultipartUploadResult xmlns=\"$NS\"><Bucket>$bucketName</Bucket>" +
                    "<Key>$key</Key><UploadId>$uploadId</UploadId></InitiateMultipartUploadResult>")
            }
            method == "PUT" && "partNumber" in query -> {
                val upload = uploads[query["uploadId"]] ?: return error(exchange, 404, "NoSuchUpload", "No such upload")
                upload.parts[query.getValue("partNumber").toInt()] = body
                exchange.responseHeaders.add("ETag", "\"${md5(body)}\"")
                reply(exchange, 200)
            }
            method == "PUT" -> {
                bucket.objects[key] = StoredObject(contentType, body)
                exchange.responseHeaders.add("ETag", "\"${md5(body)}\"")
                reply(exchange, 200)
            }
            method == "DELETE" && "uploadId" in query -> {
                // An unknown uploadId still gets 204 here, whereas MinIO answers 404 NoSuchUpload.
                uploads.remove(query["uploadId"])
                reply(exchange, 204)
            }
            method == "POST" && "uploadId" in query -> {
                val upload = uploads.remove(query["uploadId"]) ?: return error(exchange, 404, "NoSuchUpload", "No such upload")
                // All stored parts are joined in part-number order, and the part list in the
                // request body is ignored. The ETag is the MD5 of the whole content, whereas MinIO
                // checks the listed parts and gives a multipart ETag ending in "-" and the part
                // count.
                val content = upload.parts.values.fold(ByteArray(0)) { joined, part -> joined + part }
                bucket.objects[key] = StoredObject(upload.contentType, content)
                reply(exchange, 200, "<CompleteMultipartUploadResult xmlns=\"$NS\"><Bucket>$bucketName</Bucket>" +
                    "<Key>$key</Key><ETag>\"${md5(content)}\"</ETag></CompleteMultipartUploadResult>")
            }
            method == "GET" -> {
                val stored = bucket.objects[key] ?: return error(exchange, 404, "NoSuchKey", "The specified key does not exist")
                if (!exchange.requestHeaders.containsKey("Authorization") && !allowsAnonymousRead(bucket.policy, "$bucketName/$key"))
                    return error(exchange, 403, "AccessDenied", "Access Denied")
                exchange.responseHeaders.add("Content-Type", stored.contentType)
                // Range headers are ignored and the whole object is always sent, unlike MinIO.
                exchange.sendResponseHeaders(200, stored.content.size.toLong())
                exchange.responseBody.write(stored.content)
            }
            else -> error(exchange, 501, "NotImplemented", "Not served by this stand-in")
        }
    }

    /**
     * 桶策略是否允许匿名 s3:GetObject 该对象 (Resource 末尾的 * 匹配其余任意部分)
     */
    private fun allowsAnonymousRead(policy: String, objectPath: String): Boolean =
        Regex("\\{[^{}]*(\\{[^{}]*}[^{}]*)*}").findAll(policy).map { it.value }
            .filter { it.contains(Regex("\"Effect\"\\s*:\\s*\"Allow\"")) && it.contains("\"s3:GetObject\"") }
            .flatMap { Regex("\"Resource\"\\s*:\\s*(\\[[^]]*]|\"[^\"]*\")").find(it)?.groupValues?.get(1).orEmpty()
                .let { resources -> Regex("\"([^\"]*)\"").findAll(resources).map { r -> r.groupValues[1] } } }
            .any { resource ->
                val target = "arn:aws:s3:::$objectPath"
                // Only a trailing * is treated as a wildcard, and Principal and any Deny statement
                // are ignored. MinIO matches * anywhere, checks Principal and lets an explicit
                // Deny win.
                if (resource.endsWith("*")) target.startsWith(resource.dropLast(1)) else target == resource
            }

    /**
     * 还原 aws-chunked 编码的请求体: 每块为 "十六进制长度;chunk-signature=...\r\n数据\r\n", 长度 0 的块结束
     */
    private fun decodeChunks(sent: ByteArray): ByteArray {
        val text = String(sent, Charsets.ISO_8859_1)
        val content = StringBuilder()
        var at = 0
        while (true) {
            val lineEnd = text.indexOf("\r\n", at)
            val size = text.substring(at, lineEnd).substringBefore(';').toInt(16)
            if (size == 0) return content.toString().toByteArray(Charsets.ISO_8859_1)
            content.append(text, lineEnd + 2, lineEnd + 2 + size)
            at = lineEnd + 4 + size
        }
    }

    private fun error(exchange: HttpExchange, status: Int, code: String, message: String) =
        reply(exchange, status, "<Error><Code>$code</Code><Message>$message</Message>" +
            "<Resource>${exchange.requestURI.path}</Resource><RequestId>${UUID.randomUUID()}</RequestId></Error>")

    private fun reply(exchange: HttpExchange, status: Int, xml: String? = null) {
        if (xml == null || exchange.requestMethod == "HEAD") return exchange.sendResponseHeaders(status, -1)
        val bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n$xml").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/xml")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        private const val NS = "http://s3.amazonaws.com/doc/2006-03-01/"
    }
}

/**
 * 启动: 第一个参数为端口, 默认 9000
 */
fun main(args: Array<String>) {
    val server = MinioStandIn().start(args.firstOrNull()?.toInt() ?: 9000)
    println("MinIO stand-in listening on http://127.0.0.1:${server.address.port}")
}
