/*
 * On each broadcast, brings this app to the front: it scans up to 100 running tasks and restarts
 * the top activity of the first task from this package, otherwise it opens LauncherActivity.
 */
package com.school.run.broadcast

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.school.run.ui.LauncherActivity

/**
 * 守护APP启动前台的广播
 */
class ForegroundBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context makes activityManager null, so the activityManager!! below throws before
        // anything is started.
        val activityManager = context?.applicationContext?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (task in activityManager!!.getRunningTasks(100)) {
            val topActivity = task.topActivity
            // Tasks are checked in the order getRunningTasks returns them, and only the first
            // match is relaunched.
            if (topActivity?.packageName == context?.packageName) {
                //topActivity属于本应用进程，则直接启动该Activity
                try {
                    // If the class cannot be resolved, the error is only printed and the method
                    // still returns, so LauncherActivity is not opened either.
                    val clazz = Class.forName(topActivity?.className ?: "")
                    val intent = Intent(context, clazz)
                    // NEW_TASK is needed because a receiver's context is not an activity, and
                    // SINGLE_TOP reuses the activity if it is already on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    context?.startActivity(intent)
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }

                return
            }
        }
        //没有属于本应用进程的topActivity，则启动LauncherActivity
        val intent = Intent(context, LauncherActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context?.startActivity(intent)

    }
}
