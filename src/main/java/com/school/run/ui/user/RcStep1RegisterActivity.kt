/*
 * First registration step. It takes the RegisterBody passed under "data", checks the name and ID
 * card number, writes both into that body, and starts step 2 with request code 100. When step 2
 * returns RESULT_OK, this screen also sets RESULT_OK and finishes, so success travels back up the
 * chain.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.City
import com.school.run.models.RegisterBody
import com.school.run.utils.IdCardChecker
import org.jetbrains.anko.startActivityForResult

class RcStep1RegisterActivity : TitleActivity() {
    /**
     * Resolved on first access in next(), so a missing or mistyped "data" extra fails there rather
     * than at startup.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }

    private var sex = -1
    private val mOpenCities = arrayListOf<City>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_register_step1)
        setTitle(" 实名认证")

        // Marks step 1 as active in the step indicator.
        findViewById<TextView>(R.id.tv_dot_step1).isSelected = true
        findViewById<TextView>(R.id.tv_line_step1).isSelected = true
        findViewById<TextView>(R.id.tv_step1).isSelected = true

        findViewById<TextView>(R.id.tv_next).setOnClickListener { next() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other results, such as a cancelled step 2, leave this screen open for edits.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun next() {
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // Uppercasing turns a lowercase x check character into X before IdCardChecker sees it.
        val idCard = findViewById<EditText>(R.id.et_id_card).text.toString().trim().toUpperCase()
        if (idCard.isEmpty()) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        // Empty when the number is valid, otherwise the message to show
        val result = IdCardChecker.check(idCard)
        if (result.isNotEmpty()) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
            return
        }
        // These fields are set only after every check passes, and the same body object goes on to
        // step 2.
        registerBody.idCard = idCard
        registerBody.driverName = name
        startActivityForResult<RcStep2RegisterActivity>(100, "data" to registerBody)
    }
}
