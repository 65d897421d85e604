/*
 * Stores streams as objects in one MinIO bucket and returns each object's URL. The constructor
 * connects the client and creates the default bucket if it is missing. It then sets a policy that
 * lets anyone read objects under the bucket's public/ prefix, so later uploads can assume the
 * bucket exists.
 */
package org.evvabex.support.storage.adapter.minio

import io.minio.MinioClient
import org.evvabex.support.storage.core.StorageSupport
import java.io.InputStream
import java.util.UUID

class MinioStorageProvider: StorageSupport {

    private val client:MinioClient
    private val defaultBucket:String

    constructor(url:String,clientKey:String, secretKey:String,defaultBucket:String) {
        this.client = MinioClient(url,clientKey,secretKey)
        defaultBucket.let {
            if(!this.client.bucketExists(it)){
                this.client.makeBucket(defaultBucket)
            }
            // Allow anonymous read access to objects under the bucket's "public/" prefix
            this.client.setBucketPolicy(it, """
            {
              "Version":"2012-10-17",
              "Statement":[
                {
                  "Sid":"AddPerm",
                  "Effect":"Allow",
                  "Principal": "*",
                  "Action":["s3:GetObject"],
                  "Resource":["arn:aws:s3:::$it/public/*"]
                }
              ]
            }
        """.trimIndent())
        }
        this.defaultBucket = defaultBucket
    }

    override fun putObject(path:String, extension: String, content: InputStream, contentType: String): String {
        // Trailing slashes are stripped from the path before appending a random object name
        val objectName = path.replace(Regex("/+$"),"") +"/"+UUID.randomUUID().toString()+"."+extension
        this.client.putObject(this.defaultBucket,objectName,content,contentType)
        // The policy set in the constructor allows anonymous reads only when the object name
        // begins with "public/".
        return  this.client.getObjectUrl(this.defaultBucket, objectName);
    }
}
