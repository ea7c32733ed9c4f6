/*
 * Wraps RouteSearch's blocking calculateRideRoute in a Flowable that emits one result, and turns a
 * null result or a thrown exception into an error.
 */
package com.school.run.ui.order

import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.school.run.proto.ApiException
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * The riding twin of DriveRouteFunction: plans the route of the query given at construction.
 */
internal class RideRouteFunction(private val search: RouteSearch, private val query: RouteSearch.RideRouteQuery) : Function<RouteSearch.RideRouteQuery, Flowable<RideRouteResult>> {
    override fun apply(it: RouteSearch.RideRouteQuery): Flowable<RideRouteResult> =
            try {
                // This is a synchronous network search, so apply has to run off the main thread.
                val result = search.calculateRideRoute(query)
                if (result != null) Flowable.just(result)
                else Flowable.error(ApiException(-1, "路径规划出错"))
            } catch (e: Exception) {
                // Search failures reach the subscriber's error path instead of escaping from
                // apply.
                Flowable.error(e)
            }
}
