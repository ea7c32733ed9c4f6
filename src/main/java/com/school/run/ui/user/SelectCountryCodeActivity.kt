/*
 * Builds the country list from a string-array resource and gives it to an indexed list adapter.
 * Each entry is split into a name and a calling code. A tap returns that entry's code as the
 * activity result and closes the screen.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.CountryCode
import com.school.run.ui.user.adapter.SelectCountyCodeAdapter
import kotlinx.android.synthetic.main.activity_select_country_code.*
import me.yokeyword.indexablerv.IndexableAdapter

/** Lists the countries and regions by initial; answers with the chosen calling code under "code". */
class SelectCountryCodeActivity : TitleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country_code)
        setTitle("选择国家和地区")
        val adapter = SelectCountyCodeAdapter(this)
        indexableLayout.setLayoutManager(LinearLayoutManager(this))
        indexableLayout.setAdapter(adapter)
        adapter.setDatas(resources.getStringArray(R.array.country_codes).map {
            // Each entry needs a comma. The destructuring takes the first two parts, so an entry
            // without a comma throws, and any part after the second is ignored.
            val (name, code) = it.split(",")
            CountryCode().apply {
                this.name = name
                this.code = code
            }
        })
        adapter.setOnItemContentClickListener(IndexableAdapter.OnItemContentClickListener { _, _, _, entity ->
            setResult(Activity.RESULT_OK, Intent().putExtra("code", entity.code))
            finish()
        })
    }
}
