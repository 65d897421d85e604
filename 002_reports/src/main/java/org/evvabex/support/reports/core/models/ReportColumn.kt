/*
 * Holds one column's definition, where className is a fully qualified Java type name supplied by
 * ReportDesign.addColumn.
 */
package org.evvabex.support.reports.core.models

class ReportColumn(val title: String, val property: String, val width: Int, val className: String)
