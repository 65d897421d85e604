package org.evvabex.support.storage

import java.net.HttpURLConnection
import java.net.URL

import org.evvabex.support.storage.adapter.minio.MinioStorageProvider
import org.evvabex.support.storage.core.MimeInfo
import org.evvabex.support.stubs.MinioStandIn
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class MinioStorageProviderTest {

    @Test
    fun storesObjectsAndServesPublicOnes() {
        // Port 0 lets the system choose a free port; the actual port is read back from
        // server.address.
        val server = MinioStandIn().start(0)
        try {
            val url = "http://127.0.0.1:${server.address.port}"
            val content = "%PDF-1.4 report".toByteArray()
            val publicUrl = MinioStorageProvider(url, "access", "secret", "reports")
                    .putObject("public/reports/", "pdf", content.inputStream(), "application/pdf")
            // The expected URL is path-style: endpoint, bucket, prefix, then a 36-character UUID
            // and the extension.
            assertTrue(publicUrl.matches(Regex("$url/reports/public/reports/[0-9a-f-]{36}\\.pdf")), publicUrl)
            val connection = URL(publicUrl).openConnection() as HttpURLConnection
            assertArrayEquals(content, connection.inputStream.readBytes())
            assertEquals("application/pdf", connection.contentType)

            val privateUrl = MinioStorageProvider(url, "access", "secret", "reports")
                    .putObject("private", "pdf", content.inputStream(), "application/pdf")
            assertEquals(403, (URL(privateUrl).openConnection() as HttpURLConnection).responseCode)
        } finally {
            // Stopping in finally releases the port even when an assertion fails; 0 means no wait
            // for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun mapsMimeInfo() {
        val word = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        val sheet = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        for ((names, expected) in listOf("word Docx" to ("docx" to word), "xls XLSX excel Spreadsheet" to ("xlsx" to sheet), "PDF" to ("pdf" to "application/pdf")))
            // Aliases in several letter cases must give the same extension and content type pair.
            names.split(" ").forEach { assertEquals(expected, MimeInfo.valueOf(it).let { mime -> mime.extension to mime.contentType }) }
        assertThrows(Error::class.java) { MimeInfo.valueOf("csv") }
    }
}
