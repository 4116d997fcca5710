/*
 * Opens a private chat with another user through the RongIM SDK. initViews reads the peer's id and
 * name from the intent. initData registers a user info provider and, if the stored user id is
 * non-zero, posts the stored id, name and avatar to the token endpoint. The token from a 200
 * response is passed to RongIM.connect. Only a successful connect puts a ConversationFragment in
 * the container and starts the conversation with the peer. Any failure along this path only logs
 * or is dropped, leaving the screen without a chat.
 */
package com.dorneria.app.activity.main.chat

import android.net.Uri
import com.dorneria.app.R
import com.dorneria.app.common.execute
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.net.IMRetrofitFactory
import com.dorneria.app.utils.https.response.IMResponse
import io.reactivex.functions.Consumer
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo
import kotlinx.android.synthetic.main.activity_chat_befor_buy_aty.*
import module.com.libcommon.base.BaseActivity
import module.com.libcommon.utils.LogUtils
import module.com.libcommon.utils.SharedPreferenceUtils
import okhttp3.FormBody

class ChatBeforBuyAty : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.activity_chat_befor_buy_aty
    }

    /**
     * Peer id from the create_id extra; it is 0 when the extra is absent and is sent to RongIM as
     * a string target id.
     */
    private var createId = 0
    private var createName: String? = ""
    override fun initViews() {
        ivBack.setOnClickListener { finish() }
        createId = intent.getIntExtra("create_id", 0)
        createName = intent.getStringExtra("create_name")
        tvTitle.text = createName
        LogUtils.e("id:$createId")
        LogUtils.e("id:$createName")
    }

    /**
     * 我的id
     */
    var id = 0 //我的
    var name = "" //我的
    var header = "" //我的
    private val service: UserApi = IMRetrofitFactory.getInstance().create(
        UserApi::class.java
    )

    override fun initData() {
        setUserInfos()
        getMyUser()
    }

    /**
     * 获取个人信息 获取token
     */
    fun getMyUser() {
        // A stored id of 0 counts as no signed-in user, so no token is requested and no chat
        // opens.
        if (SharedPreferenceUtils.getIntData(this, "id", 0) != 0) {
            id = SharedPreferenceUtils.getIntData(this, "id", 0)
            name = SharedPreferenceUtils.getStringData(this, "name", "")
            header = SharedPreferenceUtils.getStringData(this, "header", "")
            LogUtils.e("Myid:$id")
            LogUtils.e("MyName:$name")
            LogUtils.e("MyHeader:$header")
            getMyToken(id, name, header)
        }
    }
    /**
     * 连接融云服务器
     *
     * @param userToken   从服务端获取的用户身份令牌（Token）。
     */
    fun connectIMServer(userToken: String) {
        LogUtils.e("连接IM服务器。。。")
        RongIM.connect(userToken, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                LogUtils.e("conn_success")
                openChatPage()
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode?) {
                LogUtils.e("log_faile$errorCode")
                LogUtils.e("log_faile" + errorCode!!.ordinal)
                LogUtils.e("log_faile" + errorCode.value)
            }

            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
                LogUtils.e("onDatabaseOpened")
            }
        })
    }

    fun getMyToken(
        parId: Int,
        parName: String,
        parHeader: String
    ) {
        LogUtils.e("获取token")
        val body = FormBody.Builder()
            .add("userId", "" + parId)
            .add("name", parName)
            .add("portraitUri", parHeader)
            .build()
        // A response code other than 200 is ignored silently, and stream errors go to
        // TokenErrorConsumer.
        execute(service.getIMToken(body)).subscribe(
            Consumer<IMResponse> { imResponse ->
                if (imResponse.code == 200) {
                    LogUtils.e("token received")
                    connectIMServer(imResponse.token)
                }
            }, TokenErrorConsumer
        )
    }

    /**
     * 加载会话页面 ConversationFragment
     */
    fun openChatPage() {
        val fragment = ConversationFragment()

        //显示会话界面
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
        transaction.commit()
        RongIM.getInstance().startConversation(
            this, Conversation.ConversationType.PRIVATE, "" + createId, createName,
            null
        )
    }

    /**
     * 设置用户信息完成相应操作
     */
    fun setUserInfos() {
        RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {
            // Every userId, the peer's included, resolves to the stored own id, name and avatar.
            override fun getUserInfo(userId: String?): UserInfo {
                return UserInfo("" + id, name, Uri.parse(header))
            }
        }, true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
