/*
 * Every lookup goes through bind, so getView and the setters share one cache keyed by view id.
 * findViewById runs only when an id has no cached view yet.
 */
package cn.kt.baselib.adapter.util

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView

/** A row's views, looked up by id once and kept. */
open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(id: Int): T =
        (views.get(id) ?: itemView.findViewById<View>(id).also { views.put(id, it) }) as T

    /**
     * JvmName is needed because the generic and the plain getView would otherwise have the same
     * JVM signature, getView(int) returning View.
     */
    @JvmName("getTypedView")
    fun <T : View> getView(id: Int): T = bind(id)

    fun getView(id: Int): View = bind(id)

    fun setText(id: Int, text: CharSequence?) {
        bind<TextView>(id).text = text
    }

    fun setText(id: Int, text: CharSequence, type: TextView.BufferType) {
        bind<TextView>(id).setText(text, type)
    }

    fun setImageURI(id: Int, url: String?) {
        bind<SimpleDraweeView>(id).setImageURI(url)
    }

    fun setImageUri(id: Int, url: String?) = setImageURI(id, url)

    fun setImageUrl(id: Int, url: String?) = setImageURI(id, url)

    fun setOnClickListener(id: Int, listener: View.OnClickListener) {
        bind<View>(id).setOnClickListener(listener)
    }
}
