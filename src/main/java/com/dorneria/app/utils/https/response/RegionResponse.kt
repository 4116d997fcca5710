package com.dorneria.app.utils.https.response

//获取区列表
class RegionResponse(
    var regions:List<RegionData>
)
