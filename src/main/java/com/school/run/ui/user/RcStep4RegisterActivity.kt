/*
 * Validates the emergency contact and writes it into the shared registration form. It then uploads
 * the three identity photos and swaps their local paths in the form for the server's file ids.
 * After that it starts the face step with the form for request 100.
 */
package com.school.run.ui.user

import android.os.Bundle
import com.logistics.hs.R
import kotlinx.android.synthetic.main.activity_register_contact.*
import org.jetbrains.anko.startActivityForResult

/**
 * After the identity steps: an emergency contact. The ID photos go up to the server here, and the
 * face photo is next.
 */
class RcStep4RegisterActivity : RegisterStepActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_contact)
        setTitle("紧急联系人")
        tv_next.setOnClickListener { next() }
    }

    private fun next() {
        val contact = et_contact.text.toString().trim()
        val phone = et_contact_phone.text.toString().trim()
        if (!passes(contactError(contact, phone))) return
        registerBody.emergencyContact = contact
        registerBody.emergencyContactPhone = phone
        // The ids come back in argument order, so ids[0], ids[1] and ids[2] go to front, back and
        // certificate. If an upload fails, only a toast shows: the form keeps the local paths and
        // the next step doesn't start.
        uploadPhotos(registerBody.idCardFront, registerBody.idCardBack, registerBody.drivingCertificateImg) { ids ->
            registerBody.idCardFront = ids[0]
            registerBody.idCardBack = ids[1]
            registerBody.drivingCertificateImg = ids[2]
            startActivityForResult<FaceRegisterActivity>(100, "data" to registerBody)
        }
    }
}
