package com.dorneria.app.utils.https.response

/**
 * 我的求购
 */
class MyReqBuyBean(var code:Int,
    var message:String,
    var data:MutableList<WantResponse>
)
