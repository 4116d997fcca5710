/*
 * Generic wrapper that pairs a code and a message with a payload of type T.
 */
package com.dorneria.app.utils.https.response

class BaseResponse<T>(val code: Int, val data: T, val message: String)
