/*
 * Each method takes its full relative path through @Url, so one interface serves every endpoint,
 * and every call returns the raw ResponseBody as a Flowable. Callers unwrap the Resp envelope
 * themselves, as ApiClient's data does. The overloads differ only in how the request carries its
 * parameters.
 */
package com.school.run.proto

import io.reactivex.Flowable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The backend's calls, each by its path (relative to ApiClient's base URL). A body is sent as
 * given; a Map goes as a JSON object (null values left out), except postParams' form fields.
 */
interface ApiService {
    @POST
    fun post(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    @POST
    fun post(@Url path: String, @Body params: Map<String, String?>): Flowable<ResponseBody>

    @POST
    fun post(@Url path: String): Flowable<ResponseBody>

    @POST
    fun postBody(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    @POST
    fun postData(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    @FormUrlEncoded
    @POST
    fun postParams(@Url path: String, @FieldMap params: Map<String, String>): Flowable<ResponseBody>

    /**
     * request, postBody, postData, statistics and bindCardInfo have the same annotations as the
     * matching post overloads, so they send exactly what post sends.
     */
    @POST
    fun request(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    @POST
    fun request(@Url path: String, @Body params: Map<String, String?>): Flowable<ResponseBody>

    @POST
    fun request(@Url path: String): Flowable<ResponseBody>

    @POST
    fun statistics(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    @POST
    fun bindCardInfo(@Url path: String, @Body body: RequestBody): Flowable<ResponseBody>

    /**
     * GET calls carry no body; the overload with a map adds each entry to the URL as a query
     * parameter.
     */
    @GET
    fun get(@Url path: String): Flowable<ResponseBody>

    @GET
    fun get(@Url path: String, @QueryMap params: Map<String, String>): Flowable<ResponseBody>

    /**
     * orderTrack is annotated the same as get with a query map.
     */
    @GET
    fun orderTrack(@Url path: String, @QueryMap params: Map<String, String>): Flowable<ResponseBody>
}
