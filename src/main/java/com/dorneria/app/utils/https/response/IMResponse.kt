/*
 * Holds a read-only integer code, a user id string and a token.
 */
package com.dorneria.app.utils.https.response

class IMResponse(val code: Int, val userId: String, val token: String) {
}
