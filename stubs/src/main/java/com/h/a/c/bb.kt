// Stand-in for the helper the code names com.h.a.c.bb: RxBinding's text-change events of a TextView, whose event's b() is the text.
package com.h.a.c

import android.widget.TextView
import com.jakewharton.rxbinding3.widget.textChangeEvents
import io.reactivex.Observable

object bb {
    class Event(private val text: CharSequence) {
        fun b(): CharSequence = text
    }

    @JvmStatic
    fun a(view: TextView): Observable<Event> = view.textChangeEvents().map { Event(it.text) }
}
