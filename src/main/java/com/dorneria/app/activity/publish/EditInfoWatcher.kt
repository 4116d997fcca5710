package com.dorneria.app.activity.publish

import android.text.Editable
import android.text.TextWatcher

/**
 * Watches the description field. It holds no reference to the screen, so typing changes nothing
 * else; the description is read when the listing is sent.
 */
class EditInfoWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
