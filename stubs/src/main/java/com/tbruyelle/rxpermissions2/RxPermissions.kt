// Stand-in for RxPermissions (its support-library version isn't served).
// Asks Android for runtime permissions through a headless fragment and emits true once all are granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

open class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.defer {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            Observable.just(true)
        } else {
            requestFragment().request(arrayOf(*permissions))
        }
    }

    private fun requestFragment(): RequestFragment {
        val fm = activity.supportFragmentManager
        (fm.findFragmentByTag(TAG) as? RequestFragment)?.let { return it }
        val fragment = RequestFragment()
        try {
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // the manager is busy with another transaction: the fragment asks once it is created
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }
        return fragment
    }

    /** Holds the open requests; Android answers each in onRequestPermissionsResult (an answer given at once, before
     *  the caller subscribes, is kept for it). */
    class RequestFragment : Fragment() {
        private val pending = HashMap<Int, AsyncSubject<Boolean>>()
        private val unasked = ArrayList<Pair<Array<String>, Int>>()
        private var nextCode = 0

        fun request(permissions: Array<String>): Observable<Boolean> {
            val code = 1 + nextCode++ % 0xff
            val answer = AsyncSubject.create<Boolean>()
            pending[code] = answer
            if (isAdded) requestPermissions(permissions, code) else unasked.add(permissions to code)
            return answer
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            unasked.forEach { (permissions, code) -> requestPermissions(permissions, code) }
            unasked.clear()
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            pending.remove(requestCode)?.run {
                onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                onComplete()
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
