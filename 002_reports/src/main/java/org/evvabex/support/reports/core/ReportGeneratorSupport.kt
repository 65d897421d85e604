/*
 * Defines the contract for rendering a design plus data rows into a format and an output stream.
 * The Report overload copies its list into an array and delegates.
 */
package org.evvabex.support.reports.core

import java.io.OutputStream

import org.evvabex.support.reports.core.models.Report
import org.evvabex.support.reports.core.models.ReportDesign
import org.evvabex.support.reports.core.models.ReportType

interface ReportGeneratorSupport {
    fun fill(design: ReportDesign, data: Array<Any>, format: ReportType, outputStream: OutputStream)

    fun fill(report: Report, format: ReportType, outputStream: OutputStream) {
        fill(report.design, report.data.toTypedArray(), format, outputStream)
    }
}
