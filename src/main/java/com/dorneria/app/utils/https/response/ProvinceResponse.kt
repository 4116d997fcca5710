package com.dorneria.app.utils.https.response

//获取省/直辖市信息
data class ProvinceResponse(
    var provinces:List<ProvinceData>
)
