/*
 * A contract for storing a stream under a path and returning its location.
 */
package org.evvabex.support.storage.core

import java.io.InputStream

interface StorageSupport {

    fun putObject(path:String, extension:String, content: InputStream, contentType:String):String
}
