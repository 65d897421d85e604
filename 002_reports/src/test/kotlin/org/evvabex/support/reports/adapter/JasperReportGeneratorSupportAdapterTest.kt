/*
 * Renders one fixed two-row Fruit report through JasperReportGeneratorSupportAdapter as PDF, xlsx
 * and Word, pulls the text back out of each file and checks that the title and every value appear.
 * The Excel and Word outputs are expected to show the column titles upper-cased. A separate test
 * pins the names that ReportType.valueOf accepts and the class names ReportDesign gives to column
 * type strings. It also checks that an unsupported format fails inside fill.
 */
package org.evvabex.support.reports.adapter

import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor

import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.evvabex.support.reports.core.ReportGeneratorSupport
import org.evvabex.support.reports.core.models.Report
import org.evvabex.support.reports.core.models.ReportDesign
import org.evvabex.support.reports.core.models.ReportType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JasperReportGeneratorSupportAdapterTest {

    /**
     * The second addColumn argument of each column matches one of these property names, and the
     * rendered files are expected to show their values.
     */
    class Fruit(val name: String, val count: Int, val price: Double)

    private val generator: ReportGeneratorSupport = JasperReportGeneratorSupportAdapter()

    private val report = Report(
            ReportDesign("Fruit stock", "December").apply {
                addColumn("Name", "name", 60)
                addColumn("Count", "count", 30, "int")
                addColumn("Price", "price", 30, "double")
            },
            listOf(Fruit("Apple", 12, 2.5), Fruit("Pear", 7, 4.25)))

    /**
     * The format goes through ReportType.valueOf, so aliases such as "xlsx" and "word" are
     * exercised the way a caller's string would be.
     */
    private fun render(format: String): ByteArray =
            ByteArrayOutputStream().also { generator.fill(report, ReportType.valueOf(format), it) }.toByteArray()

    /**
     * Only substring presence is checked, so order and layout are untested; "12" would also match
     * a cell printed as "12.0".
     */
    private fun assertHolds(text: String, vararg expected: String) =
            expected.forEach { assertTrue(text.contains(it), "$it not in $text") }

    @Test
    fun rendersPdf() {
        val pdf = render("PDF")
        assertEquals("%PDF", String(pdf, 0, 4))
        val reader = PdfReader(pdf)
        // Page numbers for the extractor run from 1 to numberOfPages inclusive, so the text of
        // every page is joined.
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor(reader).getTextFromPage(it) }
        assertHolds(text, "Fruit stock", "Apple", "12", "2.5", "Pear", "7", "4.25")
    }

    @Test
    fun rendersExcel() {
        val sheet = XSSFWorkbook(render("xlsx").inputStream()).getSheetAt(0)
        val text = sheet.flatMap { row -> row.map { it.toString() } }.joinToString("|")
        assertHolds(text, "NAME", "COUNT", "PRICE", "Apple", "12", "2.5", "Pear", "7", "4.25")
    }

    @Test
    fun rendersWord() {
        val zip = ZipInputStream(render("word").inputStream())
        // A .docx is a zip; entries are skipped until the main document part. If that part is
        // absent, nextEntry becomes null and the test fails with a NullPointerException.
        while (zip.nextEntry.name != "word/document.xml") continue
        val text = String(zip.readBytes())
        assertHolds(text, "Fruit stock", "NAME", "Apple", "12", "2.5", "Pear", "7", "4.25")
    }

    @Test
    fun mapsFormatsAndColumnTypes() {
        // Each space-separated alias, in any letter case shown, must map to the same ReportType
        // constant through its type property.
        for ((names, type) in listOf("doc docx WORD" to ReportType.DOC, "xls XLSX excel Spreadsheet" to ReportType.EXCEL, "pdf Pdf" to ReportType.PDF))
            names.split(" ").forEach { assertEquals(type, ReportType.valueOf(it).type) }
        // Any Error subclass passes this check, so the exact failure type for an unknown name is
        // not pinned down.
        assertThrows(Error::class.java) { ReportType.valueOf("csv") }

        val design = ReportDesign("types").apply { listOf("string", "int", "long", "float", "double").forEach { addColumn(it, it, 10, it) } }
        // Type strings map to boxed java.lang class names, in the order of the columns they were
        // added with.
        assertEquals(listOf("String", "Integer", "Long", "Float", "Double").map { "java.lang.$it" }, design.columns.map { it.className })
        assertThrows(Error::class.java) { design.addColumn("date", "date", 10, "date") }

        // Building ReportType directly bypasses valueOf's name check, so the unsupported format
        // reaches fill, which must throw NotImplementedError.
        assertThrows(NotImplementedError::class.java) { generator.fill(report, ReportType("csv"), ByteArrayOutputStream()) }
    }
}
