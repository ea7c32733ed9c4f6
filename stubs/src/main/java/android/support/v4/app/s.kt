// Stand-in for the pager adapter the code names android.support.v4.app.s: FragmentPagerAdapter with getItem named a.
package android.support.v4.app

abstract class s(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    abstract fun a(position: Int): Fragment

    override fun getItem(position: Int): Fragment = a(position)
}
