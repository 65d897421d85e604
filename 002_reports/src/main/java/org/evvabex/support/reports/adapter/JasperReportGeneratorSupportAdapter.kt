/*
 * Turns a ReportDesign and an array of row objects into a tabular DynamicJasper report, then
 * exports it as DOCX, PDF or XLSX into a stream the caller supplies. The public fill copies the
 * design's title, subtitle, flags and columns onto a FastReportBuilder. It applies the styles
 * built once in the companion object, which every call shares, and adds a page-number footer. It
 * then fills a JasperPrint from a JRBeanArrayDataSource. The private fill overload picks an
 * exporter from the format's type string and writes the result.
 */
package org.evvabex.support.reports.adapter

import ar.com.fdvs.dj.core.DynamicJasperHelper
import ar.com.fdvs.dj.core.layout.ClassicLayoutManager
import ar.com.fdvs.dj.domain.AutoText
import ar.com.fdvs.dj.domain.DynamicReport
import ar.com.fdvs.dj.domain.Style
import ar.com.fdvs.dj.domain.builders.FastReportBuilder
import ar.com.fdvs.dj.domain.builders.StyleBuilder
import ar.com.fdvs.dj.domain.constants.Border
import ar.com.fdvs.dj.domain.constants.Font
import ar.com.fdvs.dj.domain.constants.HorizontalAlign
import ar.com.fdvs.dj.domain.constants.Transparency
import ar.com.fdvs.dj.domain.constants.VerticalAlign

import java.io.OutputStream
import java.util.LinkedHashMap
import java.util.Locale

import net.sf.jasperreports.engine.JasperExportManager
import net.sf.jasperreports.engine.JasperPrint
import net.sf.jasperreports.engine.data.JRBeanArrayDataSource
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter
import net.sf.jasperreports.export.SimpleDocxExporterConfiguration
import net.sf.jasperreports.export.SimpleExporterInput
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration

import org.evvabex.support.reports.core.ReportGeneratorSupport
import org.evvabex.support.reports.core.models.ReportDesign
import org.evvabex.support.reports.core.models.ReportType

class JasperReportGeneratorSupportAdapter : ReportGeneratorSupport {

    companion object {
        /**
         * Font family used by all four styles below, passed unchanged to each DynamicJasper Font.
         */
        private const val DEFAULT_FONT = "DejaVu Sans"

        /**
         * Header cells use 6-point bold white text on opaque black, left-aligned, with 10 units of
         * side padding and no vertical padding.
         */
        private val headerStyle: Style =
            StyleBuilder(true)
                .setFont(Font(6, DEFAULT_FONT, true, false, false))
                .setTextColor(java.awt.Color.WHITE)
                .setBorderBottom(Border.NO_BORDER())
                .setVerticalAlign(VerticalAlign.MIDDLE)
                .setHorizontalAlign(HorizontalAlign.LEFT)
                .setBackgroundColor(java.awt.Color.BLACK)
                .setTransparency(Transparency.OPAQUE)
                .setPaddingTop(0)
                .setPaddingBottom(0)
                .setPaddingLeft(10)
                .setPaddingRight(10)
                .build()

        /**
         * Applied through setSubtitleStyle, so the subtitle shows 10-point grey text, centred and
         * top-aligned.
         */
        private val subtitleStyle: Style =
            StyleBuilder(true)
                .setFont(Font(10, DEFAULT_FONT, false, false, false))
                .setTextColor(java.awt.Color.GRAY)
                .setVerticalAlign(VerticalAlign.TOP)
                .setHorizontalAlign(HorizontalAlign.CENTER)
                .build()

        /**
         * Detail cells are separated by a thin light-grey bottom border and get 3 units of
         * vertical padding inside each row.
         */
        private val rowStyle: Style =
            StyleBuilder(true)
                .setFont(Font(7, DEFAULT_FONT, false, false, false))
                .setTextColor(java.awt.Color.DARK_GRAY)
                .setBorderBottom(Border.THIN().apply { color = java.awt.Color.LIGHT_GRAY })
                .setPaddingLeft(10)
                .setPaddingRight(10)
                .setPaddingTop(3)
                .setPaddingBottom(3)
                .setBorderTop(Border.NO_BORDER())
                .setVerticalAlign(VerticalAlign.MIDDLE)
                .setHorizontalAlign(HorizontalAlign.LEFT)
                .setBackgroundColor(java.awt.Color.WHITE)
                .build()

        /**
         * The fourth Font flag sets italic, so the page counter in the footer is 8-point dark-grey
         * italic.
         */
        private val footerStyle: Style =
            StyleBuilder(true)
                .setFont(Font(8, DEFAULT_FONT, false, true, false))
                .setTextColor(java.awt.Color.DARK_GRAY)
                .build()
    }

    /**
     * Each data element is read as a bean by the column property names, so every element needs a
     * readable property for each column in the design.
     */
    override fun fill(
        design: ReportDesign,
        data: Array<Any>,
        format: ReportType,
        outputStream: OutputStream
    ) {
        val drb = FastReportBuilder()
        drb
            .setTitle(design.title)
            .setSubtitle(design.subtitle)
            .setPrintBackgroundOnOddRows(design.printBackgroundOnOddRows)
            .setUseFullPageWidth(design.useFullPageWidth)

        // Titles are upper-cased with the JVM default locale, so "name" becomes "NAME", while the
        // report locale set below stays fixed to French. className tells DynamicJasper the value
        // type.
        for (column in design.columns)
            drb.addColumn(
                column.title.uppercase(Locale.getDefault()),
                column.property,
                column.className,
                column.width,
                rowStyle,
                headerStyle
            )

        // The footer shows "page X / Y", centred in a 100-by-30 box. With
        // setWhenNoDataAllSectionNoDetail, an empty data array still prints the title, headers and
        // footer with no rows.
        drb.addAutoText(
            AutoText.AUTOTEXT_PAGE_X_SLASH_Y,
            AutoText.POSITION_FOOTER,
            AutoText.ALIGNMENT_CENTER,
            100,
            30,
            footerStyle
        )
            .setHeaderHeight(23)
            .setTitleHeight(20)
            .setSubtitleHeight(40)
            .setWhenNoDataAllSectionNoDetail()
            .setMargins(30, 30, 50, 50)
            .setReportLocale(Locale.FRENCH)
            .setSubtitleStyle(subtitleStyle)

        val dr: DynamicReport = drb.build()

        // Lays out the built report with ClassicLayoutManager and passes an empty parameter map,
        // so all values come from the bean array.
        val print: JasperPrint =
            DynamicJasperHelper.generateJasperPrint(
                dr,
                ClassicLayoutManager(),
                JRBeanArrayDataSource(data),
                LinkedHashMap()
            )

        // Resolves to the private three-argument overload below, not the interface's Report
        // overload.
        fill(print, format, outputStream)
    }

    private fun fill(jasperPrint: JasperPrint, format: ReportType, outputStream: OutputStream) {
        when (format.type) {
            ReportType.DOC -> {
                val config = SimpleDocxExporterConfiguration()
                val exporter = JRDocxExporter()
                exporter.setExporterInput(SimpleExporterInput(jasperPrint))
                exporter.setConfiguration(config)
                exporter.setExporterOutput(SimpleOutputStreamExporterOutput(outputStream))
                exporter.exportReport()
            }
            ReportType.PDF -> {
                JasperExportManager.exportReportToPdfStream(jasperPrint, outputStream)
            }
            ReportType.EXCEL -> {
                val exporter: JRXlsxExporter =
                    JRXlsxExporter().apply { setExporterInput(SimpleExporterInput(jasperPrint)) }

                // Cell type detection writes numeric columns as numeric cells, and row spans are
                // kept uncollapsed. Configuration and output are both attached before exportReport
                // runs.
                SimpleXlsxReportConfiguration()
                    .apply {
                        setDetectCellType(true)
                        setCollapseRowSpan(false)
                        exporter.setConfiguration(this)
                    }
                    .also { exporter.setExporterOutput(SimpleOutputStreamExporterOutput(outputStream)) }

                exporter.exportReport()
            }
            else -> TODO("FORMAT_NOT_SUPPORTED")
        }
    }
}
