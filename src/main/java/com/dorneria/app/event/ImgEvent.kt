/*
 * Wraps a list of ImageResponse entries in which any element may be null.
 */
package com.dorneria.app.event

import com.dorneria.app.utils.https.response.ImageResponse

class ImgEvent(
     var imgList: List<ImageResponse?>
)
