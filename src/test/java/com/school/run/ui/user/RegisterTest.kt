/*
 * Registers new drivers through the stub servers, screen by screen, each built from the intent the
 * previous one started. The first test creates the account and checks the styled option text. It
 * then goes through the four RC steps to FaceRegisterActivity, and through the other branch:
 * company, then personal car type, person, licence and car, ending at FaceUpRegisterActivity.
 * There the head photo registers the driver, and a second submission replaces the record after a
 * confirmation. Every stored start intent is then answered with RESULT_OK so that each earlier
 * screen finishes. The second test checks that CarTypeLeftAdapter restores the row background when
 * a type is unchecked.
 */
package com.school.run.ui.user

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.FrameLayout
import cn.kt.baselib.activity.SelectPhotoDialog
import com.google.gson.Gson
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.models.CarTypeModel
import com.school.run.models.RegisterBody
import com.school.run.ui.user.Users.answer
import com.school.run.ui.user.Users.click
import com.school.run.ui.user.Users.next
import com.school.run.ui.user.Users.open
import com.school.run.ui.user.Users.text
import com.school.run.ui.user.Users.type
import com.school.run.ui.user.register.CarInfoRegisterActivity
import com.school.run.ui.user.register.CarTypeLeftAdapter
import com.school.run.ui.user.register.ChooseCarTypeActivity
import com.school.run.ui.user.register.CompanyRegisterActivity
import com.school.run.ui.user.register.DriverCarInfoRegisterActivity
import com.school.run.ui.user.register.FaceUpRegisterActivity
import com.school.run.ui.user.register.RegisterCarTypeActivity
import com.school.run.ui.user.register.UserInfoRegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    /**
     * The new driver's phone, which is also the key for finding the stub's record later.
     */
    private val phone = "13800000009"

    /**
     * A one-step picker answer: a file path under SelectPhotoDialog.PATH.
     */
    private fun picked(name: String) = Intent().putExtra(SelectPhotoDialog.PATH, Users.photo(name))

    /** Picks the head photo (picker, then cropper) and taps 提交. */
    private fun submitHead(screen: FaceUpRegisterActivity, head: String) {
        screen.click(R.id.headView)
        // The picker's answer carries a file URI under PHOTO_URI, and the cropper's answer carries
        // the plain path under "data". They are answered in that order.
        screen.answer(Intent().putExtra(SelectPhotoDialog.PHOTO_URI, "file://$head"))
        screen.answer(Intent().putExtra("data", head))
        screen.click(R.id.tv_submit)
    }

    @Test
    fun theLicenceStopsTheFaceCheckWhileAFreightDriverRegistersStepByStep() {
        val servers = Users.servers()
        val create = open(CreateAccountActivity::class.java)
        create.type(R.id.et_phone, phone)
        create.click(R.id.tv_send)
        TestSupport.idleUntil { servers.smsCode(phone) != null }
        create.type(R.id.et_code, servers.smsCode(phone)!!)
        create.type(R.id.et_pwd, "abcdef")
        create.click(R.id.tv_sure)
        val toType = create.next()
        // The password typed on this screen travels on in the RegisterBody under "data".
        assertEquals("abcdef", (toType.getSerializableExtra("data") as RegisterBody).driverPwd)

        val choose = open(ChooseAccountTypeActivity::class.java, toType)
        // the option's title is the first four characters; the smaller description starts after it
        val rc = choose.findViewById<android.widget.TextView>(R.id.tvRCDriver).text as Spanned
        // The first AbsoluteSizeSpan must start at index 4.
        assertEquals(4, rc.getSpanStart(rc.getSpans(0, rc.length, AbsoluteSizeSpan::class.java)[0]))
        choose.click(R.id.tvRCDriver)

        val step1 = open(RcStep1RegisterActivity::class.java, choose.next())
        step1.type(R.id.et_name, "刘师傅")
        step1.type(R.id.et_id_card, "110101199003071234")
        step1.click(R.id.tv_next)
        // The id number ending in 4 is refused with this toast. The one below, which differs only
        // in its last digit, passes.
        assertEquals("身份证号校验码不正确", ShadowToast.getTextOfLatestToast())
        step1.type(R.id.et_id_card, "110101199003071233")
        step1.click(R.id.tv_next)

        val step2 = open(RcStep2RegisterActivity::class.java, step1.next())
        // Each picture slot is tapped and then answered with a picked path.
        step2.click(R.id.iv_idcard_front2)
        step2.answer(picked("front"))
        step2.click(R.id.iv_idcard_back2)
        step2.answer(picked("back"))
        step2.click(R.id.tv_next)
        val step3 = open(RcStep3RegisterActivity::class.java, step2.next())
        step3.click(R.id.iv_driver_license2)
        step3.answer(picked("hold"))
        step3.click(R.id.tv_next)

        val step4 = open(RcStep4RegisterActivity::class.java, step3.next())
        step4.type(R.id.et_contact, "刘太太")
        step4.type(R.id.et_contact_phone, "13900000008")
        step4.click(R.id.tv_next)
        val toFace = step4.next()
        // idCardFront in the body is no longer the local file path by the time the face step
        // starts.
        assertNotEquals(Users.photo("front"), (toFace.getSerializableExtra("data") as RegisterBody).idCardFront)

        // READ_PHONE_STATE is granted before FaceRegisterActivity opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val face = open(FaceRegisterActivity::class.java, toFace)
        // The test expects the failure tip from the face check. Submitting after agreeing then
        // gives the no-valid-photo toast.
        TestSupport.idleUntil { face.text(R.id.tv_tip) == "人脸检测未激活成功！点击重试" }
        face.click(R.id.tv_protocol_agree)
        face.click(R.id.tv_submit)
        assertEquals("请先上传有效的照片", ShadowToast.getTextOfLatestToast())

        // The freight driver (出租车司机): the car type, for a company or on one's own, then each step.
        choose.click(R.id.tvTaxiDriver)
        val toCarType = choose.next()
        assertEquals(RegisterCarTypeActivity::class.java.name, toCarType.component!!.className)
        val carType = open(RegisterCarTypeActivity::class.java, toCarType)
        carType.click(R.id.tv_company)
        val company = open(CompanyRegisterActivity::class.java, carType.next())
        company.type(R.id.et_company_name, "顺达物流")
        company.click(R.id.tv_next)
        // The company branch is followed only as far as the body it sends; the test then goes back
        // to carType for the personal branch.
        assertEquals("顺达物流", (company.next().getSerializableExtra("data") as RegisterBody).company)
        carType.click(R.id.tv_personal)
        val toChooser = carType.next()
        val chooser = open(ChooseCarTypeActivity::class.java, toChooser)
        val lengths = chooser.findViewById<RecyclerView>(R.id.rv_right)
        // Waits until the first row on the right is bound before tapping it.
        TestSupport.idleUntil { lengths.findViewHolderForAdapterPosition(0) != null }
        lengths.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        chooser.click(R.id.tv_next)

        val toPerson = chooser.next()
        val person = open(UserInfoRegisterActivity::class.java, toPerson)
        person.type(R.id.et_name, "周师傅")
        person.type(R.id.et_id_card, "110101199003071233")
        person.type(R.id.et_contact, "周太太")
        person.type(R.id.et_contact_phone, "13900000007")
        person.click(R.id.iv_idcard_front)
        person.answer(picked("front"))
        person.click(R.id.iv_idcard_back)
        person.answer(picked("back"))
        person.click(R.id.tv_next)

        val toLicence = person.next()
        val licence = open(DriverCarInfoRegisterActivity::class.java, toLicence)
        licence.click(R.id.et_date)
        // Running the pending transactions makes the date dialog tagged "std" exist, and its
        // positive button accepts the date it shows.
        licence.supportFragmentManager.executePendingTransactions()
        ((licence.supportFragmentManager.findFragmentByTag("std") as DialogFragment).dialog as DatePickerDialog)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        listOf(R.id.iv_driver_fronts, R.id.iv_driver_backs, R.id.iv_driver_licenses).forEach {
            licence.click(it)
            licence.answer(picked("licence$it"))
        }
        licence.click(R.id.tv_next)

        val toCar = licence.next()
        val car = open(CarInfoRegisterActivity::class.java, toCar)
        car.type(R.id.et_vehicle_no, "浙A12345")
        listOf(R.id.iv_car, R.id.iv_car_after, R.id.iv_car_side).forEach {
            car.click(it)
            car.answer(picked("car$it"))
        }
        car.click(R.id.tv_next)
        val toFaceUp = car.next()
        // The body reaching the face step has serviceModuleIds "3".
        assertEquals("3", (toFaceUp.getSerializableExtra("data") as RegisterBody).serviceModuleIds)
        val faceUp = open(FaceUpRegisterActivity::class.java, toFaceUp)
        faceUp.click(R.id.tv_submit)
        // Submitting before a head photo is picked gives the same toast as the face screen.
        assertEquals("请先上传有效的照片", ShadowToast.getTextOfLatestToast())

        // The head photo (picker, then cropper) and 提交 register the driver; then every screen closes.
        val head = Users.photo("head")
        submitHead(faceUp, head)
        // Registration ends with the screen finishing with RESULT_OK, a stub record in state
        // CREATED, and a faceUrl ending in /head.jpg.
        TestSupport.idleUntil { faceUp.isFinishing }
        val driver = servers.driver(phone)!!
        assertEquals("CREATED", driver.getAsJsonObject("state").get("code").asString)
        assertTrue(driver.get("faceUrl").asString.endsWith("/head.jpg"))
        assertEquals(Activity.RESULT_OK, shadowOf(faceUp).resultCode)

        // Sent again while under review: the refusal offers a resubmission, which replaces the first.
        val again = open(FaceUpRegisterActivity::class.java, toFaceUp)
        submitHead(again, head)
        // The refusal asks in a dialog tagged "cd", and its tv_right accepts the resubmission.
        TestSupport.idleUntil { again.supportFragmentManager.findFragmentByTag("cd")?.view != null }
        again.supportFragmentManager.findFragmentByTag("cd")!!.view!!.findViewById<View>(R.id.tv_right).performClick()
        TestSupport.idleUntil { again.isFinishing }
        // A new driverId for the phone shows the first record was replaced.
        assertNotEquals(driver.get("driverId"), servers.driver(phone)!!.get("driverId"))
        // Each screen is paired with the intent it started, newest first. Once handed RESULT_OK,
        // each must finish with RESULT_OK itself.
        listOf(car to toFaceUp, licence to toCar, person to toLicence, chooser to toPerson, carType to toChooser,
                choose to toCarType, create to toType).forEach { (screen, started) ->
            shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null)
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        }
    }

    @Test
    fun onlyTheChosenCarTypeLooksChosen() {
        val context = RuntimeEnvironment.getApplication()
        val type = Gson().fromJson("{\"name\": \"小面包车\"}", CarTypeModel::class.java)
        val adapter = CarTypeLeftAdapter(arrayListOf(type))
        val row = adapter.onCreateViewHolder(FrameLayout(context), adapter.getItemViewType(0))
        type.check = true
        adapter.onBindViewHolder(row, 0)
        type.check = false
        // The row is bound as chosen and then as unchosen, and it must come back to color_f5, so a
        // reused row does not keep the chosen look.
        adapter.onBindViewHolder(row, 0)
        assertEquals(ContextCompat.getColor(context, R.color.color_f5),
                (row.itemView.findViewById<android.view.View>(R.id.rl_type_view).background as ColorDrawable).color)
    }
}
