/*
 * Builds the byte frames sent over the socket and reacts to pushed order and account events on the
 * device. Each send method encodes a protobuf body and passes it to requestData, which puts a
 * header before it carrying the length, app version, service id and command id. The event handlers
 * copy MApplication.activities and treat its last element as the foreground screen. They use it to
 * open activities, show dialogs or tell screens about cancelled orders. Two private builders
 * create status-bar notifications on one shared channel, posted under ids 2 and 10.
 */
package com.school.run.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Vibrator
import android.support.v4.app.FragmentActivity
import android.support.v4.app.NotificationCompat
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.utils.log
import cn.map.amaplib.util.TTSController
import com.logistics.hs.R
import com.school.run.application.MApplication
import com.school.run.proto.ChatProto
import com.school.run.proto.RunProto
import com.school.run.socket.SocketClient
import com.school.run.ui.HomeTaskActivity
import com.school.run.ui.MainActivity
import com.school.run.ui.order.CompanyOrderActivity
import com.school.run.ui.replace_car.dialog.AppearanceCheckDialog
import com.school.run.ui.running_errand.REOrderDetailActivity
import com.school.run.ui.user.LoginActivity
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.CommonUtils
import com.school.run.utils.SystemUtils
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.notificationManager
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.withArguments
import org.json.JSONObject

/**
 * Holds no state; every method reads shared values from MApplication and MMKV, so any instance
 * behaves the same.
 */
class NotifyUtils {
    fun show(content: String) {
        val notificationManager = MApplication.appContext.notificationManager
        // The id is fixed at 2, so each call replaces the previous text instead of adding a new
        // entry; getNotification's default makes it ongoing.
        notificationManager.notify(2, getNotification(content))
    }

    private fun getNotification(msg: String, ongoing: Boolean = true): Notification {
        // The channel id is the package name's hashCode written as a decimal string, the same id
        // getOrderNotification uses, so both notifications share one channel.
        val packageHashStr = MApplication.appContext.packageName.hashCode().toString()
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            val channel =
                    NotificationChannel(
                            packageHashStr,
                            MApplication.appContext.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            val notificationManager = MApplication.appContext.notificationManager
            // The channel is created on every call; on API 26+ the builder must name an existing
            // channel, and creating one again with the same id does not add a second.
            notificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(MApplication.appContext, packageHashStr)
        } else {
            // Channels do not exist below API 26, so the platform ignores the id passed here.
            NotificationCompat.Builder(MApplication.appContext, packageHashStr)
        }
        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .setTicker(msg)
                .setContentText(msg)
                .setContentTitle(MApplication.appContext.getString(R.string.app_name))
        // Tapping sends a broadcast with this package-scoped action rather than opening an
        // activity; request code 0 and FLAG_UPDATE_CURRENT mean both notification kinds reuse one
        // PendingIntent.
        val notifyIntent = Intent(MApplication.appContext.packageName + ".ACTION.NOTIFICATION.CLICK")
        builder.setContentIntent(
                PendingIntent.getBroadcast(
                        MApplication.appContext,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        return builder.build()
    }

    /*
       请求教练外表检查dialog
       */
    fun driverAppearance() {
        // Nothing is shown when no userId is stored or no activity is tracked.
        val userId = MMKV.defaultMMKV().decodeString("userId")
        // Copying the list keeps the index read below stable if MApplication.activities changes
        // meanwhile.
        val activities = ArrayList(MApplication.activities)
        if (userId.isNullOrEmpty() || activities.isEmpty()) return
        val activity = activities[activities.size - 1]
        // Skips when the check screen is already on top, so repeated requests do not stack it.
        if (activity is AppearanceCheckDialog) return
        activity?.startActivity<AppearanceCheckDialog>()
    }

    //登录协议
    fun sendLogin(): ByteArray {
        log("socket登录")
        val uname =
                MMKV.defaultMMKV().decodeString("userNick")
        val userPwd =
                MMKV.defaultMMKV().decodeString("userPwd")
        // Only the token gets a default: an absent key yields an empty string here.
        val userToken = MMKV.defaultMMKV().decodeString("user_token", "")
        val body = RunProto.UserLogin.newBuilder()
                .setUname(uname)
                .setUpwd(userPwd)
                .setLoginStatus(ChatProto.UserStatus.USER_STATUS_ONLINE)
                .setClientType(ChatProto.ClientType.CLIENT_TYPE_ANDROID)
                .setClientVersion(SystemUtils.getVersionCode(MApplication.appContext).toString())
                .setUtoken(userToken)
                .setRole(ChatProto.UserRole.DRIVER)
                .build().toByteArray()
        // The client version goes into the body as text and, through requestData, into the header
        // as a short.
        return requestData(body, 1, 0x0103)
    }

    fun requestData(bodyParam: ByteArray, serviceId: Int, commandId: Int): ByteArray {
        // The 16 counts the header fields written below ahead of the body, so the length covers
        // header plus body: a 10-byte body gives 26.
        val packageLength = 16 + bodyParam.size
        // toShort keeps only the low 16 bits, so a version code above 32767 wraps to a negative or
        // smaller value.
        val version = SystemUtils.getVersionCode(MApplication.appContext).toShort()
        val flag: Short = 0
        val reserved: Short = 0
        // The field order is length, version, flag, service id, command id and two reserved
        // shorts, then the body; serviceId and commandId are also cut to 16 bits by toShort.
        return CommonUtils.intToByteBig(packageLength) +
                        CommonUtils.shortToByteBig(version) +
                        CommonUtils.shortToByteBig(flag) +
                        CommonUtils.shortToByteBig(serviceId.toShort()) +
                        CommonUtils.shortToByteBig(commandId.toShort()) +
                        CommonUtils.shortToByteBig(reserved) +
                        CommonUtils.shortToByteBig(reserved) +
                        bodyParam
    }

    //心跳
    fun sendHeart(lat: String, lng: String, address: String): ByteArray {
        log("socket心跳")
        // The timestamp is the device clock in milliseconds, taken when the frame is built.
        val nowtime = System.currentTimeMillis()
        val body =
                com.school.run.proto.HeartProto.Heartbeat.newBuilder()
                        .setAddress(address)
                        .setTime(nowtime)
                        .setLat(lat)
                        .setLng(lng)
                        .setAdcode(MApplication.adCode)
                        .setCity(MApplication.city)
                        .build().toByteArray()
        return requestData(body, 7, 0x0701)
    }

    /**
     * A location message is the same heartbeat frame, with a fresh timestamp on each call.
     */
    fun buildLocationMessage(lat: String, lng: String, address: String) = sendHeart(lat, lng, address)

    //通知回执
    fun sendOrderResult(notifyId: Long): ByteArray {
        log("socket订单通知回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        // Every receipt in this class wraps a ChatProto.Notify holding only the given id, under
        // service id 2, and differs only in command id and log text.
        return requestData(body, 2, 0x0202)
    }

    //派单回执
    fun sendPushOrderResult(notifyId: Long): ByteArray {
        log("socket派单回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        return requestData(body, 2, 0x0208)
    }

    //抢单回执
    fun sendRobOrderResult(notifyId: Long): ByteArray {
        log("socket抢单回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        return requestData(body, 2, 0x0210)
    }

    //系统转单回执
    fun sendChangeOrderResult(notifyId: Long): ByteArray {
        log("socket系统转单回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        return requestData(body, 2, 0x0210)
    }

    //检查仪容回执
    fun sendAppearanceResult(notifyId: Long): ByteArray {
        log("socket检查仪容回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        return requestData(body, 2, 0x0212)
    }

    fun driverLoginOut(code: Int) {
        // The socket is closed first, on the calling thread, before the dialog is posted to the UI
        // thread.
        SocketClient.disconnect()
        MApplication.appContext.runOnUiThread {
            val activities = ArrayList(MApplication.activities)
            if (!activities.isEmpty()) {
                val activity = activities[activities.size - 1]
                val dialog = ConfirmDialogFragment()
                // The dialog cannot be cancelled and has no left button, so it closes only through
                // the callback below; code -2 selects the first message, every other code the
                // second.
                dialog.withArguments(
                        "cancelable" to false,
                        "msg" to if (code == -2) "您的账号在其他设备登录，如不是本人操作，请尽快修改密码！已自动退出登录" else "您的账号存在问题，已被管理员强制下线，请联系管理员",
                        "showLeft" to false
                )
                // Only which == 1 (the right button) runs the logout and opens LoginActivity.
                dialog.setCallback { which, _ ->
                    if (which == 1) {
                        // logout runs only on BaseActivity screens; other activities just open
                        // LoginActivity.
                        if (activity is BaseActivity) {
                            activity.logout()
                        }
                        activity?.startActivity<LoginActivity>()
                    }
                }
                // The dialog needs a support FragmentManager, so on any other activity type
                // nothing is shown, though the socket is already disconnected.
                if (activity is FragmentActivity)
                    dialog.show(activity.getSupportFragmentManager(), "cd")
            }
        }
    }

    //订单取消回调
    fun orderCancel(result: String) {
        // Malformed JSON makes the constructor throw JSONException before any screen is touched.
        val jsonObject = JSONObject(result)
        val orderStatus = jsonObject.optString("state")
        // Matching is a substring test on this comma-joined text, so a state matches when it
        // appears anywhere inside it.
        if ("CANCEL_MEMBER,CANCEL_DRIVER,CANCEL_ADMIN".contains(orderStatus)) {
            val activities = ArrayList(MApplication.activities)
            activities.forEach {
                // Every open order-detail screen is told, not just the top one, each call posted
                // to the UI thread.
                if (it is REOrderDetailActivity) {
                    MApplication.appContext.runOnUiThread {
                        it.onOrderCanceled(jsonObject.optString("id"), jsonObject.optInt("state"))
                    }
                } else if (it is MainActivity) {
                    MApplication.appContext.runOnUiThread {
                    }
                }
            }
        }
    }

    //订单回调
    fun orderResult(messageId: String, result: String) {
        val jsonObject = JSONObject(result)
        // Only PUSH_ORDER messages act; any other or missing pushOrderType is ignored.
        if (jsonObject.optString("pushOrderType") == "PUSH_ORDER") {
            val activities = ArrayList(MApplication.activities)
            if (activities.isEmpty()) return
            val activity = activities[activities.size - 1]
            // When the top screen is already an order detail, the new one also gets type 1;
            // otherwise only the orderId is passed.
            if (activity is REOrderDetailActivity) {
                activity.startActivity<REOrderDetailActivity>("type" to 1, "orderId" to jsonObject.optString("orderId"))
            } else {
                activity?.startActivity<REOrderDetailActivity>("orderId" to jsonObject.optString("orderId"))

            }
        }
    }

    //转单回调
    fun changeOrder(result: String) {
        // The id is parsed before the empty check, so bad JSON throws even when no screen is open.
        val id = JSONObject(result).optString("id")
        if (MApplication.activities.isEmpty()) return
        val activities = ArrayList(MApplication.activities)
        // Both order-detail and company-order screens get onOrderCanceled for the transferred id,
        // with state 0.
        activities.forEach {
            if (it is REOrderDetailActivity) {
                MApplication.appContext.runOnUiThread {
                    it.onOrderCanceled(id, 0)
                }
            } else if (it is CompanyOrderActivity) {
                MApplication.appContext.runOnUiThread {
                    it.onOrderCanceled(id, 0)
                }
            }
        }
    }

    //增加新单刷新
    fun newOrderRefresh() {
        // Speech, vibration and the notification are handed to the UI thread, while the steps
        // after this block continue on the calling thread.
        MApplication.appContext.runOnUiThread {
            TTSController.getInstance(MApplication.appContext).speak("来新订单啦，请及时查看")
            val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (vibrator.hasVibrator()) {
                // 3400 is the length of one vibration in milliseconds.
                vibrator.vibrate(3400)
            }
            // ongoing is passed as true, overriding getOrderNotification's default of false.
            val notificationManager = MApplication.appContext.notificationManager
            // Id 10 differs from the id used in show, so the order alert can sit
            // beside that notification.
            notificationManager.notify(10, getOrderNotification("有新订单，请及时查看", true))
        }
        MApplication.appContext.moveToFront()
        val activities = ArrayList(MApplication.activities)
        if (activities.isEmpty()) return
        val activity = activities[activities.size - 1]
        // HomeTaskActivity is started from the top tracked activity after the app is brought
        // forward; with no tracked activity nothing opens.
        activity?.startActivity<HomeTaskActivity>()
    }

    //新订单回执
    fun sendPushNewOrderResult(notifyId: Long): ByteArray {
        log("socket新订单回执")
        val body =
                ChatProto.Notify.newBuilder()
                        .setId(notifyId)
                        .build().toByteArray()
        return requestData(body, 2, 0x0224)
    }

    //新订单使用通知
    private fun getOrderNotification(msg: String, ongoing: Boolean = false): Notification {
        // The channel id and its creation match getNotification, so both notification kinds share
        // one channel and its importance.
        val packageHashStr = MApplication.appContext.packageName.hashCode().toString()
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            val channel =
                    NotificationChannel(
                            packageHashStr,
                            MApplication.appContext.getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_HIGH
                    )
            val notificationManager = MApplication.appContext.notificationManager
            notificationManager.createNotificationChannel(channel)
            NotificationCompat.Builder(MApplication.appContext, packageHashStr)
        } else {
            NotificationCompat.Builder(MApplication.appContext, packageHashStr)
        }
        // setWhen and PRIORITY_MAX are what this builder adds over getNotification; the priority
        // only counts below API 26, where channels do not set importance.
        builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .setTicker(msg)
                .setContentText(msg)
                .setContentTitle(MApplication.appContext.getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX)
        val notifyIntent = Intent(MApplication.appContext.packageName + ".ACTION.NOTIFICATION.CLICK")
        builder.setContentIntent(
                PendingIntent.getBroadcast(
                        MApplication.appContext,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        return builder.build()
    }

}
