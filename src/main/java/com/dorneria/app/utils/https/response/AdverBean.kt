/*
 * A plain class, not a data class, so equals compares references, not fields.
 */
package com.dorneria.app.utils.https.response

class AdverBean(var type: String,
                var title: String,
                var image: String,
                var link: String)
