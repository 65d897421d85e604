/*
 * Holds a mutable report layout: title, optional subtitle, odd-row and full-width flags, and an
 * ordered list of columns filled through addColumn.
 */
package org.evvabex.support.reports.core.models

class ReportDesign(val title: String, val subtitle: String = "") {
    var printBackgroundOnOddRows = true
    var useFullPageWidth = true

    val columns: ArrayList<ReportColumn> = arrayListOf()

    fun addColumn(title: String, property: String, width: Int, type: String = "string") {
        // Maps short type names to boxed Java classes, so "int" becomes "java.lang.Integer". Any
        // other name, including "Int", throws Error before the column is added.
        val className: String =
            when (type) {
                "string" -> "java.lang.String"
                "int" -> "java.lang.Integer"
                "long" -> "java.lang.Long"
                "float" -> "java.lang.Float"
                "double" -> "java.lang.Double"
                else -> throw Error("UNKNOWN_REPORT_TYPE: $type")
            }
        columns.add(ReportColumn(title, property, width, className))
    }
}
