/*
 * Open class holding only an is_auction Int, which subclasses inherit.
 */
package com.dorneria.app.utils.https.body

open class MineBody(
    var is_auction: Int
)
