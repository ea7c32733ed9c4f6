// Stand-in for FlycoTabLayout's SlidingTabLayout (its support-library version isn't served).
// One tab per page title of a ViewPager, the current one in the selected colour and underlined; a tap
// turns the page.
package com.flyco.tablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    private var textSelectColor = Color.parseColor("#333333")
    private val textUnselectColor = Color.parseColor("#999999")
    private val indicatorPaint = Paint().apply { color = Color.parseColor("#333333") }

    /** In dp. */
    var indicatorHeight = 2f
        set(value) {
            field = value
            invalidate()
        }

    init {
        orientation = HORIZONTAL
    }

    fun setTextSelectColor(color: Int) {
        textSelectColor = color
        updateTabs()
    }

    fun setViewPager(vp: ViewPager) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = vp
        vp.addOnPageChangeListener(this)
        removeAllViews()
        // The adapter is checked only after the listener is added and the tabs removed, so a throw
        // leaves them that way; FlycoTabLayout checks before changing anything.
        val adapter = vp.adapter ?: throw IllegalStateException("ViewPager or ViewPager adapter can not be NULL !")
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setOnClickListener { vp.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        updateTabs()
    }

    override fun onPageSelected(position: Int) = updateTabs()

    /**
     * Empty here, so the underline jumps to the new tab only once a page is selected;
     * FlycoTabLayout's own moves it along as the page scrolls.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    private fun updateTabs() {
        val current = viewPager?.currentItem ?: return
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).apply {
                isSelected = i == current
                setTextColor(if (i == current) textSelectColor else textUnselectColor)
            }
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val tab = getChildAt(viewPager?.currentItem ?: return) ?: return
        val h = indicatorHeight * resources.displayMetrics.density
        if (h > 0) canvas.drawRect(tab.left.toFloat(), height - h, tab.right.toFloat(), height.toFloat(), indicatorPaint)
    }
}
