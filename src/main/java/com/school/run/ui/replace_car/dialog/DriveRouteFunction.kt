/*
 * Adapts a drive-route search to an RxJava Function for use in operators such as flatMap: apply
 * runs the search for the query passed to the constructor and emits either one result or one
 * error.
 */
package com.school.run.ui.replace_car.dialog

import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RouteSearch
import com.school.run.proto.ApiException
import io.reactivex.Flowable
import io.reactivex.functions.Function

internal class DriveRouteFunction(
    private val search: RouteSearch,
    private val query: RouteSearch.DriveRouteQuery
) :
    Function<RouteSearch.DriveRouteQuery, Flowable<DriveRouteResult>> {

    override fun apply(t: RouteSearch.DriveRouteQuery): Flowable<DriveRouteResult> {
        try {
            val result = search.calculateDriveRoute(query)
            return if (result == null) {
                // A null result becomes an ApiException with code -1, so downstream never sees an
                // empty stream.
                Flowable.error(ApiException(-1, "路径规划出错"))
            } else {
                Flowable.just(result)
            }
        } catch (e: Exception) {
            return Flowable.error(e)
        }
    }
}
