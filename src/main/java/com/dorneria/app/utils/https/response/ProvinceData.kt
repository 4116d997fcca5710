package com.dorneria.app.utils.https.response

//省/直辖市列表
data class ProvinceData(
    var id:Int,
    var parent_id:Int,
    var type:Int,
    var isChecked:Boolean,
    var name:String,
    var code:String
)
