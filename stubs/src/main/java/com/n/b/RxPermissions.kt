// Stand-in for the permission requester the code names com.n.b.RxPermissions: RxPermissions under a scrambled name.
package com.n.b

import android.support.v4.app.FragmentActivity

class RxPermissions(activity: FragmentActivity) : com.tbruyelle.rxpermissions2.RxPermissions(activity)
