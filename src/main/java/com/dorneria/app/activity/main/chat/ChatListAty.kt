package com.dorneria.app.activity.main.chat

import android.net.Uri
import com.dorneria.app.R
import io.rong.imkit.fragment.ConversationListFragment
import io.rong.imkit.fragment.SubConversationListFragment
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_chat_list_aty.*
import module.com.libcommon.base.BaseFragmentActivity

class ChatListAty : BaseFragmentActivity() {
    override fun getLayout(): Int {
        return R.layout.activity_chat_list_aty
    }

    override fun initViews() {
        tvTitle.text = "系统消息"
        ivBack.setOnClickListener { finish() }
        initConverListView()
    }

    override fun initData() {

    }

    /**
     * 加载会话列表ConversationListFragment
     */
    fun initConverListView() {
        val listFragment = ConversationListFragment()
        // The URI is built from applicationInfo.packageName at run time, so it always carries this
        // app's own package.
        val uri = Uri.parse("rong://" + applicationInfo.packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")
            .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
            .build()
        listFragment.setUri(uri)
        //显示会话列表界面
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, listFragment)
        transaction.commit()
    }

    fun startConversitionList() {
        // Uses replace on the same container, so it removes the list fragment rather than adding a
        // second one beside it.
        val sublistFragment = SubConversationListFragment()
        //显示会话列表界面
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.container, sublistFragment)
        transaction.commit()
    }
}
