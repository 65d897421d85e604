/*
 * Pairs a layout with the row objects that will fill it.
 */
package org.evvabex.support.reports.core.models

class Report(val design: ReportDesign, val data: List<Any>)
