/*
 * Lets the user pick a vehicle brand, then one of its models, and returns both as the activity
 * result. Setup wires a brand list with sticky initial-letter headers, a letter side bar that
 * jumps through it, and a locked drawer holding the models, then requests brands, which
 * BrandListSubscriber puts into carBrands. Tapping a brand fills and opens the drawer; tapping a
 * model sets the result and finishes.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import cn.kt.baselib.adapter.BaseAdapter
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.CommonUtils
import com.logistics.hs.R
import com.school.run.models.CarBrand
import com.school.run.models.CarModel
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.BatchTypeAdapter
import com.school.run.ui.user.adapter.CarBrandAdapter
import com.school.run.views.StickyHeaderDecoration
import com.school.run.views.WaveSideBar
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class VehicleTypeActivity : TitleActivity() {

    private val rvBrand: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_brand)}
    private val rvType: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rv_type)}
    private val dlRoot: DrawerLayout by lazy { findViewById<DrawerLayout>(R.id.dl_root)}
    private val sideBar: WaveSideBar by lazy { findViewById<WaveSideBar>(R.id.side_bar)}
    private val moduleId by lazy { intent.getStringExtra("moduleId") }
    /**
     * Public together with brandAdapter so BrandListSubscriber can refill this list; the adapter
     * wraps this same instance, so changes show after a notify call.
     */
    val carBrands: ArrayList<CarBrand> = arrayListOf()
    private val carModels: ArrayList<CarModel> = arrayListOf()
    val brandAdapter: CarBrandAdapter = CarBrandAdapter(carBrands)
    private val typeAdapter: BatchTypeAdapter = BatchTypeAdapter(carModels)
    private var brandId: String = ""
    private var brandName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_type)
        initView()
    }

    private fun initView() {
        setTitle("选择车型")
        initRecyclerView()
        // A transparent scrim keeps the brand list visible, not dimmed, while the drawer is open.
        dlRoot.setScrimColor(Color.TRANSPARENT)
        // Locked closed so a swipe cannot open it; it opens only through openDrawer in
        // showBrandModels.
        dlRoot.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        dlRoot.addDrawerListener(object : DrawerLayout.SimpleDrawerListener(){
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // Drops the brand highlight once the model drawer is dismissed.
                brandAdapter.clearSelection()
            }
        })

        sideBar.setOnSelectIndexItemListener(object : WaveSideBar.OnSelectIndexItemListener{
            override fun onSelectIndexItem(index: String?) {
                // Scans in list order and scrolls the first brand with the touched initial to the
                // top; if no brand has it, the list stays put.
                for ((i, brand) in carBrands.withIndex()) {
                    if (brand.initial == index){
                        val manager = rvBrand.layoutManager as LinearLayoutManager
                        manager.scrollToPositionWithOffset(i, 0)
                        break
                    }
                }
            }
        })
        showDialog()
        CommonUtils.applySchedulers(ApiClient.instance.getService().request("common/modelList", mapOf("moduleId" to moduleId)))
                .subscribe(BrandListSubscriber(true, this, this, this))
    }

    private fun initRecyclerView() {
        val itemDecoration = object : StickyHeaderDecoration() {

            override fun isSameGroup(priorGroupId: Int, nowGroupId: Int): Boolean {
                // Positions share a group when their initials match, e.g. initials A, A, B put
                // positions 0 and 1 together and 2 in its own group.
                return carBrands[priorGroupId].initial == carBrands[nowGroupId].initial
            }

            override fun getGroupName(position: Int): String {
                return carBrands[position].initial
            }
        }
        // Header height, text size and padding are converted from dp or sp to pixels; the divider
        // height of 1 is passed unconverted.
        itemDecoration.setGroupHeight(dip(30))
                .setGroupTextSize(sp(14))
                .setDividerHeight(1)
                .setGroupBackground(ContextCompat.getColor(this, R.color.white))
                .setGroupTextColor(ContextCompat.getColor(this, R.color.color_99))
                .setTextPaddingLeft(dip(16))
        rvBrand.layoutManager = LinearLayoutManager(this)
        rvBrand.adapter = brandAdapter
        rvBrand.addItemDecoration(itemDecoration)

        rvType.layoutManager = LinearLayoutManager(this)
        rvType.adapter = typeAdapter

        brandAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Clears the old highlight before marking the tapped row, passing true as the
                // change payload.
                brandAdapter.clearSelection()
                brandAdapter.notifyItemChanged(position, true)
                val brand = carBrands[position]
                // A null id or name becomes an empty string, so the result extras are never null.
                brandId = brand.id ?: ""
                brandName = brand.name ?: ""
                showBrandModels(brand)
            }

        })

        typeAdapter.setOnItemClick { _, position ->
            val intent = Intent()
            intent.putExtra("id", brandId)
            // The model id is sent as a string, and the name joins brand and model with a space,
            // e.g. brand X and model Y give X Y.
            intent.putExtra("id2", carModels[position].modelId.toString())
            intent.putExtra("name", "$brandName ${carModels[position].modelName}")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun showBrandModels(brand: CarBrand) {
        carModels.clear()
        // A brand without a model list leaves the drawer empty but still opens it.
        brand.modelList?.let { carModels.addAll(it) }
        typeAdapter.notifyDataSetChanged()
        dlRoot.openDrawer(Gravity.END)
    }
}
