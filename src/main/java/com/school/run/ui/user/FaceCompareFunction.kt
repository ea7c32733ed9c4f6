/*
 * RxJava mapping step that compares the held face feature through the AppManager singleton and
 * emits the match as a single-item Flowable.
 */
package com.school.run.ui.user

import com.arcsoft.face.FaceFeature
import com.school.run.faceserver.AppManager
import com.school.run.faceserver.CompareResult
import io.reactivex.Flowable
import io.reactivex.functions.Function

class FaceCompareFunction(private val feature: FaceFeature) :
        Function<String, Flowable<CompareResult>> {
    override fun apply(t: String): Flowable<CompareResult> = matchFeature(t)

    fun matchFeature(it: String): Flowable<CompareResult> {
        val faceMatchResult: CompareResult? = AppManager.getInstance().compareFeature(feature)
        // A null comparison result becomes an error Flowable, so downstream onError handles the
        // failed match instead of receiving a null item.
        return if (faceMatchResult == null) {
            Flowable.error(Exception(""))
        } else {
            Flowable.just(faceMatchResult)
        }
    }
}
