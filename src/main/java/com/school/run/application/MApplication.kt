package com.school.run.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import cn.kt.baselib.BaseApplication
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.school.run.models.AppSetting
import com.tencent.mmkv.MMKV

/**
 * The app: starts MMKV and Fresco, keeps the open activities (oldest first) and the driver's last known
 * place, which the location client updates and hands on to the screens listening for it.
 */
class MApplication : BaseApplication(), AMapLocationListener {

    companion object companion {
        lateinit var appContext: Context

        @JvmField
        val activities: MutableList<Activity?> = ArrayList()

        @JvmField
        var latitude = 0.0

        @JvmField
        var longitude = 0.0

        @JvmField
        var address = ""

        @JvmField
        var adCode = ""

        @JvmField
        var city = ""

        val cityName: String
            get() = city

        @JvmField
        var cityCode = ""

        /** The server's city id: the located adCode. */
        val cityId: String
            get() = adCode

        /** Requests go out signed (see utils toRequestBody) while this is set. */
        @JvmField
        var isEncrypted = false

        /** Set while a re-login dialog is up, so only one opens. */
        var isReLoginShowing = false
    }

    val appSetting = ArrayList<AppSetting>()

    private val locationListeners = ArrayList<AMapLocationListener>()
    private var locationClient: AMapLocationClient? = null

    override fun onCreate() {
        super.onCreate()
        appContext = this
        MMKV.initialize(this)
        // the Java memory chunks and transcoder: Fresco's native ones need its native libraries
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
            .build())
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun setAppSetting(list: ArrayList<AppSetting>) {
        appSetting.clear()
        appSetting.addAll(list)
    }

    fun addLocationListener(listener: AMapLocationListener) {
        if (listener !in locationListeners) locationListeners.add(listener)
    }

    fun removeLocationListener(listener: AMapLocationListener) {
        locationListeners.remove(listener)
    }

    /** Starts (or restarts) continuous location, a fix every 5 s. */
    fun startLocation() {
        val client = locationClient ?: AMapLocationClient(this).also {
            it.setLocationOption(
                AMapLocationClientOption()
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
                    .setInterval(5000)
            )
            it.setLocationListener(this)
            locationClient = it
        }
        client.stopLocation()
        client.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location ?: return
        latitude = location.latitude
        longitude = location.longitude
        address = location.address ?: ""
        city = location.city ?: ""
        cityCode = location.cityCode ?: ""
        adCode = location.adCode ?: ""
        ArrayList(locationListeners).forEach { it.onLocationChanged(location) }
    }
}
