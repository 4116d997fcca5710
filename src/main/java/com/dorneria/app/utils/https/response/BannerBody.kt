/*
 * Banner entry made of five String fields; price is kept as text.
 */
package com.dorneria.app.utils.https.response

data class BannerBody(var type: String, var image: String, var title: String, var price: String, var link: String)
