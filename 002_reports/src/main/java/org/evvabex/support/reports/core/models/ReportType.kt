/*
 * Wraps a normalised format string and parses free-form format names into it.
 */
package org.evvabex.support.reports.core.models

import java.util.Locale

class ReportType(val type: String) {
    companion object {
        const val DOC = "doc"
        const val PDF = "pdf"
        const val EXCEL = "excel"

        /**
         * Lower-cases the input, then matches the whole string: "DOCX" or "word" gives doc, "xls"
         * gives excel, and "pdf" gives pdf. Input such as "pdf " with a trailing space throws
         * Error.
         */
        fun valueOf(type: String): ReportType {
            val targetType: String =
                when {
                    type.lowercase(Locale.getDefault()).matches(Regex("docx?|word")) -> DOC
                    type.lowercase(Locale.getDefault()).matches(Regex("xlsx?|excel|spreadsheet")) -> EXCEL
                    (type.lowercase(Locale.getDefault()).matches(Regex("pdf"))) -> PDF
                    else -> throw Error("UKNOWN_REPORT_FORMAT: $type")
                }
            return ReportType(targetType)
        }
    }
}
