/*
 * Lets the user type a place name. Each text change drops the previous search and runs an AMap POI
 * search for the keyword within the given city on an io thread, then shows the titles on the main
 * thread. pois holds the results in the same order as the adapter's rows, so a tapped position
 * maps straight to its PoiItem. The chosen place goes back with RESULT_OK.
 */
package com.school.run.ui.replace_car.create_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.main
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiSearch
import com.logistics.hs.R
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_select_address.*

/**
 * Picks a place by name in a city ("endCity", "endCityId"; "type" 1 picks the destination, else the
 * start). The chosen place goes back as "name", "city", "cityId" (that city's) and "latLng".
 */
class SelectAddressActivity : TitleActivity() {
    // Lazy, so the intent is read only after the activity exists; a missing extra makes the search
    // run with an empty city.
    private val city by lazy { intent.getStringExtra("endCity") ?: "" }
    private val pois = ArrayList<PoiItem>()
    private var search: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_address)
        setTitle(if (intent.getIntExtra("type", 0) == 1) "选择目的地" else "选择出发地")
        lv_address.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = search(s.toString().trim())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        lv_address.setOnItemClickListener { _, _, position, _ ->
            val poi = pois[position]
            // The city falls back to the requested one when the POI names none, and cityId is
            // passed back from the incoming intent unchanged.
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra("name", poi.title)
                    .putExtra("city", poi.cityName ?: city)
                    .putExtra("cityId", intent.getStringExtra("endCityId"))
                    .putExtra("latLng", LatLng(poi.latLonPoint.latitude, poi.latLonPoint.longitude)))
            finish()
        }
    }

    private fun search(keyword: String) {
        // Disposing the running search first keeps an older, slower reply from overwriting the
        // results for newer text.
        search?.dispose()
        // A keyword that trims to empty, such as "  ", clears the list instead of searching.
        if (keyword.isEmpty()) return show(emptyList())
        search = Flowable.just(keyword).ioScheduler()
                .map { PoiSearch(this, PoiSearch.Query(it, "", city)).searchPOI().pois ?: arrayListOf() }
                .main()
                .subscribe({ show(it) }, { it.printStackTrace() })
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(list: List<PoiItem>) {
        // Refilling pois together with the adapter keeps row positions and PoiItems lined up.
        pois.clear()
        pois.addAll(list)
        (lv_address.adapter as ArrayAdapter<String>).apply {
            clear()
            addAll(list.map { it.title })
        }
    }

    override fun onDestroy() {
        // Dropping a pending search stops show from touching the list after the screen has gone.
        search?.dispose()
        super.onDestroy()
    }
}
