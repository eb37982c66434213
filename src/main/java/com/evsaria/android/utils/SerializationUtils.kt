/*
 * Extension that writes any Serializable receiver with Java object serialization into an in-memory
 * buffer and returns the bytes as Base64 text.
 */
package com.evsaria.android.utils

import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * 把对象序列化为Base64格式的字符串。如果创建对象输出流失败，有可能是一个不完整的字符串。
 */
fun <T : Serializable> T.serializeToBase64(): String {
    return ByteArrayOutputStream().use {
        var oos: ObjectOutputStream? = null
        try {
            oos = ObjectOutputStream(it)
        } catch (e: Exception) {
            // 创建失败时忽略，直接编码已有的字节
        }
        oos?.let { objectOutputStream ->
            objectOutputStream.use { stream ->
                stream.writeObject(this@serializeToBase64)
            }
        }
        // Encoding runs after the object stream has been closed, so its buffered bytes have been
        // flushed into the buffer. Base64.DEFAULT inserts line breaks into long output.
        Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
    }
}
