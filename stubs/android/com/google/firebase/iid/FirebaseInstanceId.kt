// Stand-in for com.google.firebase.iid.FirebaseInstanceId: the served firebase-iid needs Google's
// servers to issue a token, which these machines cannot reach. Written from the app's caller
// (BaseActivity): getInstance().token gives this device's token, made once per process and kept.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    /** This device's token; the same value for every call in this process. */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val device = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = device
    }
}
