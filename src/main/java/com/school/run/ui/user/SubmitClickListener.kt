/*
 * Checks the bank-card binding form one field at a time, in a fixed order, and stops at the first
 * failure with a toast for that field. Only when every field and the card photo pass does it show
 * loading and build an RxJava chain. The chain takes the photo through BankCardImageMapper and
 * then BankCardCodeMapper, which gets the phone and code. The result goes to BankCardSubscriber
 * along with the other form values, after the chain switches back to the UI scheduler.
 */
package com.school.run.ui.user

import android.view.View
import android.widget.EditText
import android.widget.Toast
import cn.kt.baselib.activity.showLoading
import cn.kt.baselib.utils.ioScheduler
import cn.kt.baselib.utils.uiScheduler
import com.logistics.hs.R
import com.school.run.utils.IdCardChecker
import io.reactivex.Flowable

internal class SubmitClickListener(val activity: BindBankCardActivity) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        // Each field is trimmed before it is checked, so input made only of spaces counts as empty
        // and leading or trailing spaces are never sent.
        val name = activity.findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(activity, "持卡人姓名不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        var idCard =
            activity.findViewById<EditText>(R.id.et_id_card).text.toString().trim()
        if (idCard.isEmpty()) {
            Toast.makeText(activity, "身份证号不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Only 15- or 18-character id numbers reach IdCardChecker, so its check never sees other
        // lengths.
        if (idCard.length != 15 && idCard.length != 18) {
            Toast.makeText(activity, "身份证格式不正确", Toast.LENGTH_SHORT).show()
            return
        }
        // A non-empty result is the message describing why the id card number is invalid
        val idError = IdCardChecker.check(idCard)
        // An empty string from IdCardChecker means the number passed its check.
        if (idError.isNotEmpty()) {
            Toast.makeText(activity, idError, Toast.LENGTH_SHORT).show()
            return
        }
        val bankCardEdtv = activity.findViewById<EditText>(R.id.et_bank_card)
        val bankCard = bankCardEdtv.text.toString().trim()
        if (bankCard.isEmpty()) {
            Toast.makeText(activity, "银行卡号不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // Only the length is checked here. For example, 15 digits are rejected and 16 or more
        // digits are accepted, whatever their content.
        if (bankCard.length < 16) {
            Toast.makeText(activity, "请输入正确银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        val bankName =
            activity.findViewById<EditText>(R.id.et_bank_name).text.toString().trim()
        if (bankName.isEmpty()) {
            Toast.makeText(activity, "银行名称不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val bankOpen =
            activity.findViewById<EditText>(R.id.et_bank_open).text.toString().trim()
        if (bankOpen.isEmpty()) {
            Toast.makeText(activity, "开户行不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val bankPhone = activity.findViewById<EditText>(R.id.et_bank_phone)
            .text.toString().trim()
        if (bankPhone.isEmpty()) {
            Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val bankCode = activity.findViewById<EditText>(R.id.et_bank_code)
            .text.toString().trim()
        if (bankCode.isEmpty()) {
            Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The photo is checked last, so the text fields are reported before a missing card image.
        if (activity.bankCardImg.isEmpty()) {
            Toast.makeText(activity, "请上传银行卡照片", Toast.LENGTH_SHORT).show()
            return
        }
        // Loading appears only after every check has passed, so a validation toast never leaves a
        // loading indicator showing.
        activity.showLoading()

        // The steps run in this order: the photo is handled first, then the phone and code. The
        // scheduler switches around the flatMaps decide which scheduler each step runs on and on
        // which one the subscriber receives the result.
        Flowable.just(activity.bankCardImg)
            .ioScheduler()
            .flatMap(BankCardImageMapper(this))
            .flatMap(
                BankCardCodeMapper(
                    this,
                    bankPhone = bankPhone,
                    bankCode = bankCode)
            )
            .uiScheduler()
            .subscribe(
                BankCardSubscriber(
                    true,
                    activity,
                    activity,
                    this,
                    name = name,
                    idCard = idCard,
                    bankCard = bankCard,
                    bankName = bankName,
                    bankOpen = bankOpen,
                    bankPhone = bankPhone
                )
            )
    }
}
