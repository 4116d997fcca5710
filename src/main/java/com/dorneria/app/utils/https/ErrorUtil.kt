package com.dorneria.app.utils.https

import com.dorneria.app.utils.https.response.BaseResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.IOException
import module.com.libcommon.utils.ToastUtils
import okhttp3.ResponseBody
import retrofit2.HttpException

class ErrorUtil {
    companion object {
        /**
         * Shows why a request failed: the server's message for an HTTP error, else the error's own.
         */
        fun show(throwable: Throwable) {
            if (throwable is HttpException) error(throwable) else ToastUtils.showShortToast(throwable.message)
        }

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
                    // A body that is not JSON (plain text, an HTML page) shows the status line instead.
                    val errorResponse = try {
                        Gson().fromJson<BaseResponse<Any>>(
                            strBody,
                            BaseResponse::class.java
                        )
                    } catch (e: JsonParseException) {
                        ToastUtils.showShortToast(exception.message)
                        null
                    }
                    // Gson returns null for an empty body, so no toast appears then.
                    if (errorResponse != null) {
                        ToastUtils.showShortToast(errorResponse.message)
                    }
                }


            }
        }

    }


}
