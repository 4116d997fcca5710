package com.dorneria.app.utils.https

import com.dorneria.app.utils.https.response.BaseResponse
import com.google.gson.Gson
import java.io.IOException
import module.com.libcommon.utils.ToastUtils
import okhttp3.ResponseBody
import retrofit2.HttpException

class ErrorUtil {
    companion object {
        /**
         * string() on the error body can throw IOException, so callers must handle it.
         */
        @Throws(IOException::class)
        fun error(exception: HttpException) {
            val errorReason: ResponseBody? =
                exception.response().errorBody()

            if (errorReason != null) {
                // string() reads the whole body and closes it, so the body can be read only once.
                val strBody = errorReason.string()

                if (exception.code() == 500){
                    ToastUtils.showShortToast("报500错误")
                } else {
                    val toJson2 = Gson().fromJson<BaseResponse<Any>>(
                        strBody,
                        BaseResponse::class.java
                    )
                    // Gson returns null for an empty body, so no toast appears then.
                    if (toJson2 != null) {
                        ToastUtils.showShortToast(toJson2.message)
                    }
                }


            }
        }

    }


}
