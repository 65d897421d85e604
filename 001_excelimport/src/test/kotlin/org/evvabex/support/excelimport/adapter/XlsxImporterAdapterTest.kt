/*
 * Builds a three-row .xlsx with POI in a temporary folder, then reads it back through
 * XlsxImporterAdapter using both open overloads (File and InputStream). For each handle it
 * collects every scanned row as a map of column index to value, together with its progress number.
 * The expected rows show that formula cells come back as text, error cells as "ERROR:  " text and
 * a blank cell as "". A last check builds the handle directly over a workbook, where formula cells
 * keep their native types.
 */
package org.evvabex.support.excelimport.adapter

import java.io.File
import java.util.Date

import org.apache.poi.ss.usermodel.FormulaError
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.evvabex.support.excelimport.XlsxImporter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class XlsxImporterAdapterTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun scansRowsFromFileAndStream() {
        val date = Date(1_700_000_000_000)
        val file = File(dir, "sheet.xlsx")
        XSSFWorkbook().use { workbook ->
            val sheet = workbook.createSheet()
            // Built-in format 14 is a date format, so this cell is expected back as a Date rather
            // than a number.
            val dateStyle = workbook.createCellStyle().apply { dataFormat = 14 }
            sheet.createRow(0).apply { createCell(0).setCellValue("name"); createCell(1).setCellValue("amount") }
            sheet.createRow(1).apply {
                createCell(0).setCellValue("apple")
                createCell(1).setCellValue(2.5)
                createCell(2).apply { setCellValue(date); cellStyle = dateStyle }
                createCell(3).setCellValue(true)
                // Column 4 is never created, so key 4 must be missing from the row map and must
                // not appear as an empty value.
                createCell(5).cellFormula = "B2*2"
                createCell(6).setCellErrorValue(FormulaError.NA.code)
                createCell(7).cellFormula = "B2/0"
                createCell(8).cellFormula = "B2>0"
            }
            sheet.createRow(2).apply { createCell(0).setCellValue("pear"); createCell(1) }
            // Evaluation stores each formula's computed result in the written file, and the
            // expected "5", "1" and "#DIV/0!" values depend on those stored results.
            workbook.creationHelper.createFormulaEvaluator().evaluateAll()
            file.outputStream().use { workbook.write(it) }
        }

        val importer: XlsxImporter = XlsxImporterAdapter()
        // Both overloads must give identical rows and progress, so the same assertion runs once
        // for each handle.
        for (handle in listOf(importer.open(file, 10, 1024), importer.open(file.inputStream(), 10, 1024))) {
            val rows = mutableListOf<Pair<Map<Int, Any>, Int>>()
            handle.scan { rowData, progress -> rows.add(rowData to progress) }
            // The progress numbers fit rowIndex * 100 / lastRowIndex: with rows 0..2, row 1 gives
            // 1 * 100 / 2 = 50.
            assertEquals(listOf(
                    mapOf(0 to "name", 1 to "amount") to 0,
                    mapOf(0 to "apple", 1 to 2.5, 2 to date, 3 to true, 5 to "5", 6 to "ERROR:  #N/A",
                            7 to "ERROR:  #DIV/0!", 8 to "1") to 50,
                    mapOf(0 to "pear", 1 to "") to 100), rows)
        }

        val rows = mutableListOf<Map<Int, Any>>()
        // Over a workbook given directly, formulas yield a Double, error codes as numbers and a
        // Boolean, unlike the text seen through open().
        XlsxImportHandleAdapter(XSSFWorkbook(file)).scan { rowData, _ -> rows.add(rowData) }
        assertEquals(listOf<Any>(5.0, FormulaError.NA.code, FormulaError.DIV0.code, true), (5..8).map { rows[1][it] })
    }
}
