/*
 * Reads an .xlsx whose first row holds the column titles and turns each later row into a map bean
 * keyed "c<column index>". It renders those beans as a report in the format named by the second
 * argument and uploads the result under "public/reports" to MinIO. The MinIO settings come from
 * environment variables, with local defaults. Finally it prints the URL returned by the upload.
 */
package org.evvabex.support.example

import java.io.ByteArrayOutputStream
import java.io.File

import org.evvabex.support.excelimport.adapter.XlsxImporterAdapter
import org.evvabex.support.reports.adapter.JasperReportGeneratorSupportAdapter
import org.evvabex.support.reports.core.models.Report
import org.evvabex.support.reports.core.models.ReportDesign
import org.evvabex.support.reports.core.models.ReportType
import org.evvabex.support.storage.adapter.minio.MinioStorageProvider
import org.evvabex.support.storage.core.MimeInfo

/**
 * 示例: 读取 .xlsx (第一行为列标题), 生成报表, 存入 MinIO 并打印其 URL
 *
 * @param args .xlsx 文件路径, 报表格式 (pdf, docx, xlsx, word, excel …)
 */
fun main(args: Array<String>) {
    val file = File(args[0])
    val format = args[1]

    val rows = mutableListOf<Map<Int, Any>>()
    // An empty workbook leaves rows empty, and rows.first() below then throws
    // NoSuchElementException.
    XlsxImporterAdapter().open(file, 100, 4096).scan { rowData, _ -> rows.add(rowData) }

    // 每列一个属性 "c{列索引}", Map 即为数据 bean
    val titles = rows.first()
    val design = ReportDesign(file.nameWithoutExtension)
    titles.forEach { (column, title) -> design.addColumn(title.toString(), "c$column", 100) }
    // A cell missing under a title becomes "", so every bean has every key; cells in columns
    // without a title are dropped.
    val data = rows.drop(1).map { row -> titles.keys.associate { "c$it" to (row[it]?.toString() ?: "") } }

    val report = ByteArrayOutputStream()
    JasperReportGeneratorSupportAdapter().fill(Report(design, data), ReportType.valueOf(format), report)

    val env = System.getenv()
    val storage = MinioStorageProvider(
        env["MINIO_URL"] ?: "http://127.0.0.1:9000",
        env["MINIO_ACCESS_KEY"] ?: "minioadmin",
        env["MINIO_SECRET_KEY"] ?: "minioadmin",
        env["MINIO_BUCKET"] ?: "reports"
    )
    // The same format string must be accepted by both ReportType.valueOf and MimeInfo.valueOf; for
    // example, "csv" already fails at fill.
    val mime = MimeInfo.valueOf(format)
    println(storage.putObject("public/reports", mime.extension, report.toByteArray().inputStream(), mime.contentType))
}
