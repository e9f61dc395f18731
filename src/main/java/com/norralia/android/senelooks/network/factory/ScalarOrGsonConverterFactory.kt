/*
 * Chooses, for each Retrofit call, which of two wrapped factories builds the converter, so one
 * Retrofit instance can serve both plain-text and JSON endpoints.
 */
package com.norralia.android.senelooks.network.factory

import com.norralia.android.senelooks.network.annotation.Gson
import com.norralia.android.senelooks.network.annotation.Scalar
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.Type

/**
 * Request bodies are always written by Gson. A response is read as plain text when its method is
 * marked @Scalar and by Gson when it is marked @Gson.
 */
class ScalarOrGsonConverterFactory : Converter.Factory() {

    private val scalars = ScalarsConverterFactory.create()
    private val gson = GsonConverterFactory.create()

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        // The annotations are scanned in order, and the first Scalar or Gson match decides; when
        // both are present, whichever comes first wins.
        for (annotation in annotations) {
            when (annotation) {
                is Scalar -> return scalars.responseBodyConverter(type, annotations, retrofit)
                is Gson -> return gson.responseBodyConverter(type, annotations, retrofit)
            }
        }
        // With neither mark, the factory declines with null, and Retrofit then asks its next
        // registered factory, or fails to set up the call if none accepts.
        return null
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody>? =
        gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
