/*
 * Adapts a blocking AMap driving-route search into an RxJava Function. Each call yields a Flowable
 * holding either the route result or an error.
 */
package com.school.run.ui.order

import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.school.run.proto.ApiException
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DriveRouteFunction(private val search: RouteSearch, private val query: RouteSearch.DriveRouteQuery) : Function<RouteSearch.DriveRouteQuery, Flowable<DriveRouteResult>> {
    override fun apply(it: RouteSearch.DriveRouteQuery): Flowable<DriveRouteResult> =
            try {
                val result = search.calculateDriveRoute(query)
                // A null result becomes an ApiException with code -1. Thrown exceptions are passed
                // on as Flowable errors rather than escaping apply.
                if (result != null) Flowable.just(result)
                else Flowable.error(ApiException(-1, "路径规划出错"))
            } catch (e: Exception) {
                Flowable.error(e)
            }
}
