package org.evvabex.support.excelimport.adapter

import com.monitorjbl.xlsx.StreamingReader

import java.io.File
import java.io.InputStream

import org.evvabex.support.excelimport.XlsxImportHandle
import org.evvabex.support.excelimport.XlsxImporter

/**
 * Both overloads build the same streaming reader; rowCacheSize bounds how many rows sit in memory
 * during the forward scan.
 */
class XlsxImporterAdapter : XlsxImporter {

    /**
     * 打开文件
     *
     * @param input
     * @param rowCacheSize 行缓冲区大小
     * @param bufferSize 缓冲区大小
     *
     * @return XlsxImportHandle
     */
    override fun open(input: File, rowCacheSize: Int, bufferSize: Int): XlsxImportHandle {
        return XlsxImportHandleAdapter(
                StreamingReader.builder()
                        // number of rows to keep in memory
                        .rowCacheSize(rowCacheSize)
                        // buffer size to use when reading InputStream to file
                        .bufferSize(bufferSize)
                        .open(input)
        )
    }

    /**
     * 打开文件
     *
     * @param input
     * @param rowCacheSize 行缓冲区大小
     * @param bufferSize 缓冲区大小
     *
     * @return XlsxImportHandle
     */
    override fun open(input: InputStream, rowCacheSize: Int, bufferSize: Int): XlsxImportHandle {
        // Per the note below, bufferSize sizes the copy of the stream to a file before rows can be
        // read.
        return XlsxImportHandleAdapter(
                StreamingReader.builder()
                        // number of rows to keep in memory
                        .rowCacheSize(rowCacheSize)
                        // buffer size to use when reading InputStream to file
                        .bufferSize(bufferSize)
                        .open(input)
        )
    }
}
