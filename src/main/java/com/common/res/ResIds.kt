package com.common.res

import com.logistics.hs.R

/** The view ids of the bank card form, by name. */
object ResIds {
    object ViewId {
        val tv_get_code = R.id.tv_get_code
        val et_name = R.id.et_name
        val et_id_card = R.id.et_id_card
        val et_bank_card = R.id.et_bank_card
        val et_bank_name = R.id.et_bank_name
        val et_bank_open = R.id.et_bank_open
        val et_bank_phone = R.id.et_bank_phone
        val et_bank_code = R.id.et_bank_code
    }
}
