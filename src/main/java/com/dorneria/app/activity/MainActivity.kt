/*
 * Hosts a bottom tab bar whose four fragments are built once in initViews and shown one at a time
 * in R.id.fragment. Switching hides the old fragment and then either adds or shows the new one.
 * curPosition and curFragment are the shared state that getFragment, switchFragment and setTabView
 * read. initData requests a token and stores it under "TOKEN", and the publish, message and my
 * buttons check it, opening LoginActivity when it is empty. Each tab click runs the same order:
 * set curPosition, getFragment, switchFragment, then setTabView, which repaints the tabs from
 * curPosition.
 */
package com.dorneria.app.activity

import android.graphics.Color

import com.dorneria.app.R
import com.dorneria.app.activity.login.LoginActivity
import com.dorneria.app.activity.publish.PublishActivity
import com.dorneria.app.common.execute
import com.dorneria.app.fragment.MainFragment
import com.dorneria.app.fragment.MessageFragment
import com.dorneria.app.fragment.MyFragment
import com.dorneria.app.fragment.ServiceFragment
import com.dorneria.app.utils.https.api.UserApi
import com.dorneria.app.utils.https.net.RetrofitFactory

import kotlinx.android.synthetic.main.activity_main.*

import module.com.libcommon.base.BaseActivity
import module.com.libcommon.base.BaseFragment
import module.com.libcommon.utils.SharedPreferenceUtils

import org.jetbrains.anko.startActivity

class MainActivity :BaseActivity(){
    /**
     * The fragment now on screen. switchFragment compares against it to ignore a tap on the
     * selected tab and hides it when moving away; it starts null, so the first switch only adds.
     */
    private var curFragment: BaseFragment? = null
    /**
     * Selected tab index. Values 0 to 3 match both the order of fragments and the branches of
     * setTabView.
     */
    var curPosition:Int =0
    private val service = RetrofitFactory.getInstance().create(UserApi::class.java)
    /**
     * Insertion order fixes the tab indices: 0 main, 1 service, 2 message, 3 my.
     */
    private val fragments = ArrayList<BaseFragment>()

    override fun getLayout(): Int =R.layout.activity_main

    override fun initViews() {
        fragments.add(MainFragment())
        fragments.add(ServiceFragment())
        fragments.add(MessageFragment())
        fragments.add(MyFragment())
        // curPosition is still 0 here, so the first tab is shown. Since curFragment is null,
        // nothing is hidden.
        val fragment = getFragment(curPosition)
        switchFragment(curFragment,fragment)
        setTabView()
    }
    private fun getToken() {
        // The token is saved only when the response code is 200; any other code, or the empty
        // error callback, leaves the stored TOKEN as it was.
        execute(service.getToken() )
            .subscribe({
                if (it.code==200){
                    SharedPreferenceUtils.saveStringData(this,"TOKEN",it.data!!.token!!)
                }
            },{
            })

    }
    override fun initData() {
        // The token request is asynchronous, so a tab tapped before it answers reads whatever
        // TOKEN was stored earlier, or the "" default.
        getToken()
        tvMain.setOnClickListener {
            curPosition = 0
            val fragment: BaseFragment? = getFragment(curPosition)
            switchFragment(curFragment, fragment)
            setTabView()
        }
        tvService.setOnClickListener {
            curPosition = 1
            val fragment: BaseFragment? = getFragment(curPosition)
            switchFragment(curFragment, fragment)
            setTabView()
        }
        // Publish opens a separate activity instead of a tab, so curPosition and the tab highlight
        // stay as they were.
        tvPublish.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isNotEmpty()) {
                //有token
                startActivity<PublishActivity>()
            } else {
                //无token
                startActivity<LoginActivity>()
            }
        }
        // Unlike main and service, the message and my tabs only switch when a non-empty token is
        // stored.
        tvMessage.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isNotEmpty()) {
                //有token
                curPosition = 2
                val fragment: BaseFragment? = getFragment(curPosition)
                switchFragment(curFragment, fragment)
                setTabView()
            } else {
                //无token
                startActivity<LoginActivity>()
            }
        }
        tvMy.setOnClickListener {
            val token = SharedPreferenceUtils.getStringData(this, "TOKEN", "")
            if (token.isNotEmpty()) {
                //有token
                curPosition = 3
                val fragment: BaseFragment? = getFragment(curPosition)
                switchFragment(curFragment, fragment)
                setTabView()
            } else {
                //无token
                startActivity<LoginActivity>()
            }
        }
    }
    /**
     * Paints all four tabs with the unselected icon and grey text, then restyles only the tab
     * matching curPosition with its selected icon and blue. A value outside 0 to 3 leaves every
     * tab unselected.
     */
    fun  setTabView() {
        val mainDrawAble=resources.getDrawable(R.mipmap.icon_tab_main_n,null)
        mainDrawAble.setBounds(0,0,mainDrawAble.minimumWidth,mainDrawAble.minimumHeight)
        tvMain.setCompoundDrawablesWithIntrinsicBounds(null,mainDrawAble,null,null)
        val serviceDrawAble=resources.getDrawable(R.mipmap.icon_tab_service_n,null)
        serviceDrawAble.setBounds(0,0,serviceDrawAble.minimumWidth,serviceDrawAble.minimumHeight)
        tvService.setCompoundDrawablesWithIntrinsicBounds(null,serviceDrawAble,null,null)
        val messageDrawAble=resources.getDrawable(R.mipmap.icon_tab_message_n,null)
        messageDrawAble.setBounds(0,0,messageDrawAble.minimumWidth,messageDrawAble.minimumHeight)
        tvMessage.setCompoundDrawablesWithIntrinsicBounds(null,messageDrawAble,null,null)
        val myDrawAble=resources.getDrawable(R.mipmap.icon_tab_my_n,null)
        myDrawAble.setBounds(0,0,myDrawAble.minimumWidth,myDrawAble.minimumHeight)
        tvMy.setCompoundDrawablesWithIntrinsicBounds(null,myDrawAble,null,null)

        tvMain.setTextColor(Color.parseColor("#A9AEB3"))
        tvService.setTextColor(Color.parseColor("#A9AEB3"))
        tvMessage.setTextColor(Color.parseColor("#A9AEB3"))
        tvMy.setTextColor(Color.parseColor("#A9AEB3"))
        when (curPosition) {
            0 -> {
                tvMain.setTextColor(Color.parseColor("#3EB7EE"))
                val mainDrawAble = resources.getDrawable(R.mipmap.icon_tab_main_y,null)
                mainDrawAble.setBounds(0, 0, mainDrawAble.minimumWidth, mainDrawAble.minimumHeight)
                tvMain.setCompoundDrawablesWithIntrinsicBounds(null, mainDrawAble, null, null)
            }
            1 -> {
                tvService.setTextColor(Color.parseColor("#3EB7EE"))
                val serviceDrawAble = resources.getDrawable(R.mipmap.icon_tab_service_y,null)
                serviceDrawAble.setBounds(0, 0, serviceDrawAble.minimumWidth, serviceDrawAble.minimumHeight)
                tvService.setCompoundDrawablesWithIntrinsicBounds(null, serviceDrawAble, null, null)
            }
            2 -> {
                tvMessage.setTextColor(Color.parseColor("#3EB7EE"))
                val messageDrawAble = resources.getDrawable(R.mipmap.icon_tab_message_y,null)
                messageDrawAble.setBounds(0, 0, messageDrawAble.minimumWidth, messageDrawAble.minimumHeight)
                tvMessage.setCompoundDrawablesWithIntrinsicBounds(null, messageDrawAble, null, null)
            }
            3 -> {
                tvMy.setTextColor(Color.parseColor("#3EB7EE"))
                val myDrawAble = resources.getDrawable(R.mipmap.icon_tab_my_y,null)
                myDrawAble.setBounds(0, 0, myDrawAble.minimumWidth, myDrawAble.minimumHeight)
                tvMy.setCompoundDrawablesWithIntrinsicBounds(null, myDrawAble, null, null)
            }
        }
    }

    /**
     * Maps a tab index to its fragment. -1 returns the first fragment and also resets curPosition
     * to 0; an index at or past the list size, such as 4, returns null.
     */
    fun getFragment(position: Int): BaseFragment? {
        if (fragments != null && fragments.size > 0) {
            if (position == -1) {
                curPosition = 0
                return fragments[0]
            } else if (position < fragments.size) {
                return fragments[position]
            }
        }
        return null
    }

    /**
     * Does nothing when toFragment is already current. curFragment is updated before the
     * transaction, so a null toFragment clears it while the previous fragment stays visible.
     */
    fun switchFragment(fromFragment: BaseFragment?, toFragment: BaseFragment?) {
        if (toFragment != curFragment) {
            curFragment = toFragment
            if (toFragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                // A fragment is added only on its first visit, tagged with its class name; later
                // visits just show it again, so hidden fragments keep their views and state.
                if (!toFragment.isAdded) {    // 先判断是否被add过
                    fromFragment?.let { transaction.hide(it) } // 隐藏当前的fragment
                    transaction.add(R.id.fragment, toFragment, toFragment.javaClass.toString()).commit() // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    fromFragment?.let { transaction.hide(it) } // 隐藏当前的fragment
                    // commitAllowingStateLoss does not throw if the activity state is already
                    // saved, whereas the commit on the add path above does.
                    transaction.show(toFragment).commitAllowingStateLoss() // 隐藏当前的fragment，显示下一个
                }
            }
        }
    }
}
