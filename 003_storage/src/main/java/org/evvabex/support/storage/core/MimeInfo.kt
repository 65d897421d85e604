/*
 * Maps a report format name, ignoring case, to a file extension and a content type. Unknown names
 * are rejected.
 */
package org.evvabex.support.storage.core

class MimeInfo(val extension:String, val contentType: String) {
    companion object{


        fun valueOf(type:String): MimeInfo{
            var extension = "pdf"
            var contentType =  "application/pdf"
            // Each pattern must match the whole lowercased string. "DOC" yields docx, but "docs"
            // matches nothing and throws.
            if(type.toLowerCase().matches(Regex("docx?|word"))){
                extension = "docx"
                contentType ="application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            }else if(type.toLowerCase().matches(Regex("xlsx?|excel|spreadsheet"))) {
                extension = "xlsx"
                contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            }else if(!type.toLowerCase().matches(Regex("pdf"))){
                throw Error("UKNOWN_REPORT_FORMAT: $type")
            }
            return MimeInfo(extension,contentType)
        }
    }
}
