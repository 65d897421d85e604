package org.evvabex.support.excelimport.models

/**
 * 表格单元(一行有多个表格单元)
 */
data class CellData(

        /**
         * 所在行
         */
        val rowIndex: Int,

        /**
         * 所在行的列
         */
        val colIndex: Int,

        /**
         * 单元的值
         */
        val data: Any? = null

)
