package org.evvabex.support.excelimport

import java.io.File
import java.io.InputStream

/**
 * Opens a workbook from a file or a stream; either way the returned handle scans its rows.
 */
interface XlsxImporter {

    /**
     * 打开文件
     *
     * @param input 文件
     * @param rowCacheSize 行缓冲区大小
     * @param bufferSize 缓冲区大小
     */
    fun open(input: File, rowCacheSize: Int, bufferSize: Int): XlsxImportHandle

    /**
     * 打开输入流
     *
     * @param input 输入流
     * @param rowCacheSize 行缓冲区大小
     * @param bufferSize 缓冲区大小
     */
    fun open(input: InputStream, rowCacheSize: Int, bufferSize: Int): XlsxImportHandle

}
