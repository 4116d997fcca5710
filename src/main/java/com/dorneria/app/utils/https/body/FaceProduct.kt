/*
 * Holds one product entry with category, image, name and supplier details; the constructor
 * parameters are plain arguments rather than properties, and the init block copies each one into a
 * same-named var.
 */
package com.dorneria.app.utils.https.body

class FaceProduct(
    id: String,
    category_name: String,
    product_image: String,
    product_name: String,
    supplier_id: Int,
    supplier_name: String,
    supplier_logo: String
){
    /**
     * These defaults run first and init then overwrites them, so after construction each property
     * holds the argument passed in.
     */
    var id: String = ""
    var category_name: String = ""
    var product_image: String = ""
    var product_name: String = ""
    var supplier_id: Int = 0
    var supplier_name: String = ""
    var supplier_logo: String = ""

    init {
        this.id = id
        this.category_name = category_name
        this.product_image = product_image
        this.product_name = product_name
        this.supplier_id = supplier_id
        this.supplier_name = supplier_name
        this.supplier_logo = supplier_logo
    }
}
