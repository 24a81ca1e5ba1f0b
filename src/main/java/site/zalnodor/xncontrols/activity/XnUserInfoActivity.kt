/*
 * Shows the signed-in user's sex, email and balance, with a list of account actions underneath.
 * The user data is first read from UserUtils.getCurrentUserInfo(). After that, a callback on
 * XnGlobalData.userInfo parses each new JSON value and posts it into a LiveData, and the activity
 * observes that LiveData to refresh the text views. Each menu entry carries its own click action,
 * which runs when its list row is tapped. The callback is registered in initView and removed in
 * onDestroy.
 */
package site.zalnodor.xncontrols.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.getModel
import com.brisano.adapter.core.into
import com.kongzue.dialogx.dialogs.InputDialog
import com.kongzue.dialogx.dialogs.MessageDialog
import site.zalnodor.xandroidutil.util.GlobalDataConfig
import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo
import site.zalnodor.xncontrols.ui.XnUserHeadTopBar
import site.zalnodor.xncontrols.utils.UserUtils

class XnUserInfoActivity : AppCompatActivity() {
    private val mRvPersonMenu by lazy { findViewById<RecyclerView>(R.id.rvPersonMenu) }
    private val mTvSex by lazy { findViewById<TextView>(R.id.tvSex) }
    private val mTvEmail by lazy { findViewById<TextView>(R.id.tvEmail) }
    private val mTvMoney by lazy { findViewById<TextView>(R.id.tvMoney) }
    /**
     * May hold null when no user info is stored; updateUserInfoUi accepts null and shows
     * placeholder values.
     */
    val userInfoLiveData by lazy {
        MutableLiveData(UserUtils.getCurrentUserInfo())
    }
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: ListAdapter
    /**
     * Kept as a field so onDestroy can remove the same instance that initView added.
     */
    private lateinit var userInfoCallBack: GlobalDataConfig.CallBack<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xn_user_info)
        // Must run before initData, because initData adds rows to the adapter that initView
        // creates.
        initView()
        initData()
        // Runs after setContentView, since the top bar only exists once the layout is inflated.
        findViewById<XnUserHeadTopBar>(R.id.xnUserTopbar).allowGotoUserInfo = false
    }

    private fun initData() {
        // Registered during onCreate, because registering after the activity is started throws
        // IllegalStateException; a RESULT_OK from PwdChangeActivity closes this page.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // 退出
                finish()
            }
        }
        // Each BottomMenuInfo becomes one list row using the rv_item_person_menu layout.
        adapter.addAll(
            listOf(
                BottomMenuInfo(2, "购买会员", "money-cny-circle-line") {
                    ActivityUtils.startActivity(PurchaseVipActivity::class.java)
                },
                BottomMenuInfo(3, "激活码兑换VIP", "lightbulb-line") {
                    // The dialog cannot be dismissed by tapping outside it, and its input starts
                    // empty.
                    InputDialog("激活VIP", "输入激活码激活VIP", "确定", "取消", "").setCancelable(false)
                        .setOkButton { _, _, s ->
                            if (s.isBlank()) {
                                // Input made only of whitespace counts as blank, so no request is
                                // sent.
                                ToastUtils.showShort("还没有输入激活码!")
                            } else {
                                // The first lambda handles a failed request; the second receives
                                // the server reply, where a code of 200 means success.
                                MyApi.activeVip(s, {
                                    ToastUtils.showShort("激活失败,网络错误!!")
                                }) {
                                    if (it.code == 200) {
                                        // The server's own message is shown; confirming it calls
                                        // UserUtils.checkAndUpdateVip to refresh the membership
                                        // state.
                                        MessageDialog.show("提示", it.msg, "确定")
                                            .setOkButton { dialog, _ ->
                                                // 更新会员
                                                UserUtils.checkAndUpdateVip()
                                                false
                                            }
                                    } else {
                                        // 激活失败
                                        MessageDialog.show("提示", it.msg)
                                    }
                                }
                            }
                            false
                        }.show()
                },
                BottomMenuInfo(4, "修改密码", "lock-2-line") {
                    // Started through the launcher so the result callback in initData receives its
                    // result code.
                    launcher.launch(Intent(this, PwdChangeActivity::class.java))
                },
                BottomMenuInfo(5, "退出登录", "logout-circle-line") {
                    val dialog = MessageDialog.show("提示", "确定退出账号", "确定")
                    dialog.setOkButton { dialog, _ ->
                        MyApi.logout({
                            // On failure the error is only logged, so local user data stays and
                            // the page stays open.
                            LogUtils.d("退出登录失败,原因: ${it.message}")
                        }) {
                            // 清理本地登录缓存
                            UserUtils.clearUserMsg()
                            // 结束此Activity
                            finish()
                        }
                        false
                    }.setCancelButton("取消") { dialog, view ->
                        return@setCancelButton false
                    }
                },
            ).map { info ->
                // 每个菜单项对应一个列表条目，点击时执行菜单的clickFunction
                LayoutViewModel<BottomMenuInfo>(R.layout.rv_item_person_menu).apply {
                    model = info
                    // The click listener is set once per view holder, but it reads the model when
                    // the tap happens, so a recycled row runs its current item's action.
                    onCreateViewHolder {
                        onBindViewHolder {
                            // A null iconName becomes the text "null", because toString on a null
                            // value returns "null".
                            val menuInfo = getModel<BottomMenuInfo>()
                            (itemView.findViewById(R.id.tvIcon) as RemixIconTextView)
                                .setIconName(menuInfo?.iconName.toString())
                            (itemView.findViewById(R.id.tvMenu) as TextView).text = menuInfo?.name
                        }
                        itemView.setOnClickListener {
                            val menuInfo = getModel<BottomMenuInfo>()
                            menuInfo?.clickFunction?.invoke()
                        }
                    }
                }
            })

    }

    private fun initView() {
        adapter = ListAdapter()
        adapter.into(mRvPersonMenu, LinearLayoutManager(this))
        // postValue allows this callback to run off the main thread; the observer then receives
        // the value on the main thread.
        userInfoCallBack = GlobalDataConfig.CallBack {
            userInfoLiveData.postValue(GsonUtils.fromJson(XnGlobalData.userInfo.currentValue, XnUserLoginInfo.XnUserInfo::class.java))
        }
        XnGlobalData.userInfo.addCallBack(userInfoCallBack)
        userInfoLiveData.observe(this) {
            updateUserInfoUi(it)
        }
        // Fills the views right away instead of waiting for the observer to fire once the activity
        // starts.
        updateUserInfoUi(userInfoLiveData.value)
    }

    private fun updateUserInfoUi(currentUserInfo: XnUserLoginInfo.XnUserInfo?) {
        mTvSex.text =
            when (currentUserInfo?.userSex) {
                // A null user also reaches this branch; any non-null value other than "male",
                // including an empty string, shows 女.
                null -> "未知"
                "male" -> "男"
                else -> "女"
            }
        mTvEmail.text = currentUserInfo?.email
        // A null user or null money shows the text "null".
        mTvMoney.text = currentUserInfo?.money.toString()
    }

    override fun onDestroy() {
        // The global data lets go of this page once it is closed.
        XnGlobalData.userInfo.removeCallBack(userInfoCallBack)
        // The callback is removed before super.onDestroy, so a later change to userInfo cannot
        // post into this finished activity.
        super.onDestroy()
    }
}
