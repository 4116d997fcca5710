/*
 * Pairs a media id with its url; as a plain class, equality compares references.
 */
package com.dorneria.app.utils.https.response

class ImageResponse(var media_id: String, var media_url: String) {
}
