/*
 * Reads the first sheet of a workbook row by row, turns each cell into a plain value keyed by its
 * column index, and passes every row to the caller's callback with a progress percentage. When the
 * loop finishes, the workbook is closed, so one handle serves one scan.
 */
package org.evvabex.support.excelimport.adapter

import org.apache.poi.hssf.usermodel.HSSFDateUtil
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.Workbook
import org.evvabex.support.excelimport.XlsxImportHandle

/**
 * The handle owns the workbook passed in and releases it in close.
 */
class XlsxImportHandleAdapter(private val workbook: Workbook) : XlsxImportHandle {

    /**
     * 扫描
     *
     * @param callback 每行回调, 参数为该行数据(列索引 -> 值)与进度百分比
     */
    override fun scan(callback: (rowData: Map<Int, Any>, progress: Int) -> Unit) {
        val sheet = workbook.getSheetAt(0)

        sheet.forEach { row ->
            val rowData = mutableMapOf<Int, Any>()
            // Only cells that exist in the row are visited, so the map's column keys can have gaps
            // where a row has no cell.
            row.forEach { cell ->
                val cellData: Any =
                    when (cell.cellType) {
                        CellType.BLANK -> {
                            // 空值
                            ""
                        }
                        CellType.BOOLEAN -> {
                            // 布尔型
                            cell.booleanCellValue
                        }
                        CellType.ERROR -> {
                            // 错误
                            // 流式读取时为错误文本, POI 单元格为错误码
                            try { cell.stringCellValue } catch (e: IllegalStateException) { cell.errorCellValue }
                        }
                        CellType.NUMERIC -> {
                            // 时间日期型 | 是数字
                            if (HSSFDateUtil.isCellDateFormatted(cell)) cell.dateCellValue
                            else cell.numericCellValue
                        }
                        CellType.STRING -> {
                            // 字符串
                            cell.stringCellValue
                        }
                        CellType._NONE -> {
                            // 未识别
                            cell.stringCellValue
                        }
                        CellType.FORMULA -> {
                            // 公式
                            // 流式读取时为结果文本, POI 单元格的结果不是文本时按其类型取值
                            try { cell.stringCellValue } catch (e: IllegalStateException) {
                                // Reached only when the formula result cannot be read as text.
                                when (cell.cachedFormulaResultType) {
                                    CellType.NUMERIC -> cell.numericCellValue
                                    CellType.BOOLEAN -> cell.booleanCellValue
                                    else -> cell.errorCellValue
                                }
                            }
                        }
                    }
                /**
                 * 使用map,列表有好处是可以跳过空数据
                 */
                rowData[cell.columnIndex] = cellData
            }

            // Row numbers start at zero, and integer division truncates. For example, row 50 with
            // lastRowNum 200 gives 25. A sheet whose lastRowNum is 0 reports 100, which avoids
            // dividing by zero.
            callback.invoke(
                    rowData,
                    if (sheet.lastRowNum > 0) row.rowNum * 100 / sheet.lastRowNum else 100
            )
        }

        // Runs after the last row, so a scan that completes closes the workbook without a separate
        // close call.
        close()
    }

    override fun close() {
        workbook.close()
    }
}
