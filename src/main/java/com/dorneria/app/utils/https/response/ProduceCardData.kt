package com.dorneria.app.utils.https.response

//质保卡信息
class ProduceCardData(
    var id: Int,
    var title: String,
    var price: String,
    var number: Int,
    var image: String
)
