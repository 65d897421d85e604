package org.evvabex.support.excelimport

/**
 * A handle is single-use here: the adapter's scan closes the workbook once all rows are delivered.
 */
interface XlsxImportHandle {

    /**
     * 执行扫描
     *
     * @param callback 每行回调, 参数为该行数据(列索引 -> 值)与进度百分比
     */
    fun scan(callback: (rowData: Map<Int, Any>, progress: Int) -> Unit)

    /**
     * 关闭文件
     */
    fun close()

}
