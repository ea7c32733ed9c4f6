// Stand-in for the permission requester the code names com.runtime.permissions.PermissionRequester: RxPermissions under another name.
package com.runtime.permissions

import android.support.v4.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions

class PermissionRequester(activity: FragmentActivity) : RxPermissions(activity)
