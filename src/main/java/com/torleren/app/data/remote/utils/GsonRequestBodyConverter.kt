/*
 * Retrofit converter that turns request values into JSON bodies. The Gson TypeAdapter writes each
 * value through a JsonWriter into an in-memory buffer, and the buffer's bytes become a UTF-8 JSON
 * RequestBody.
 */
package com.torleren.app.data.remote.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.IOException
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Converter

class GsonRequestBodyConverter<T> (private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<T,RequestBody>{

    companion object {
        private val MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8")
        private val UTF_8 = Charset.forName("UTF-8")
    }

    @Throws(IOException::class)
    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer = OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes both writers into the buffer, so reading it before they close could lose
        // buffered characters.
        jsonWriter.close()
        writer.close()
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString())
    }
}
