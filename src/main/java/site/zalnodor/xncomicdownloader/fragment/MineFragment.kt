/*
 * Builds the "mine" page as one RecyclerView fed by a MultiTypeAdapter. Once the view exists,
 * onViewCreated registers a view delegate for each of the three item classes. It then fills a list
 * with a header, a FourMenuData group and a FootMenuData group, and hands that list to the
 * adapter. Each MineMenu carries its own click action, so navigation, the membership code dialog,
 * the update check event and the logout flow all live in lambdas built here. Server calls go
 * through MyApi with a failure callback first and a success callback second.
 */
package site.zalnodor.xncomicdownloader.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.apkfuns.logutils.LogUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.cy.cyrvadapter.recyclerview.VerticalRecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.hjq.logcat.LogcatActivity
import com.kongzue.dialogx.dialogs.InputDialog
import com.kongzue.dialogx.dialogs.MessageDialog

import org.greenrobot.eventbus.EventBus

import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncomicdownloader.activity.AboutActivity
import site.zalnodor.xncomicdownloader.activity.DescActivity
import site.zalnodor.xncomicdownloader.activity.SettingActivity
import site.zalnodor.xncomicdownloader.activity.VersionHistoryActivity
import site.zalnodor.xncomicdownloader.event.CheckVersionEvent
import site.zalnodor.xncomicdownloader.view.FootMenuData
import site.zalnodor.xncomicdownloader.view.FootMenuDataViewDelegate
import site.zalnodor.xncomicdownloader.view.FourMenuData
import site.zalnodor.xncomicdownloader.view.FourMenuDataViewDelegate
import site.zalnodor.xncomicdownloader.view.HeadBean
import site.zalnodor.xncomicdownloader.view.HeadBeanViewDelegate
import site.zalnodor.xncomicdownloader.view.MineMenu
import site.zalnodor.xncontrols.activity.MoreActivity
import site.zalnodor.xncontrols.activity.PurchaseVipActivity
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.utils.UserUtils

/**
 * 我的Fragment
 *
 */
class MineFragment : Fragment() {
    /**
     * Created in onViewCreated; reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * Replaced with a fresh HeadBean each time the view is created, so it always refers to the
     * header currently at position 0 of items.
     */
    lateinit var headBean: HeadBean
    /**
     * Lives as long as the fragment, which can outlast its view, and this same list instance is
     * handed to adapter.items.
     */
    private val items: ArrayList<Any> = ArrayList()

    /**
     * Only delegates to the superclass; all setup happens in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates a shared layout, which must contain a VerticalRecyclerView with id rvContent,
        // since onViewCreated looks it up.
        return inflater.inflate(R.layout.layout_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every object added to items must be a HeadBean, FourMenuData or FootMenuData, because
        // only those three classes are registered with a delegate here.
        adapter = MultiTypeAdapter().apply {
            register(
                HeadBean::class.java,
                HeadBeanViewDelegate()
            )
            register(
                FourMenuData::class.java,
                FourMenuDataViewDelegate()
            )
            register(
                FootMenuData::class.java,
                FootMenuDataViewDelegate()
            )
        }

        // The adapter is attached while still empty; rows appear only after items is assigned and
        // notifyDataSetChanged runs at the end of this method. requireView() returns the same view
        // passed in as the parameter.
        requireView().findViewById<VerticalRecyclerView>(R.id.rvContent).adapter = adapter

        headBean = HeadBean()

        // The header goes in first, so it is always position 0, above both menu groups. A view
        // created again starts from an empty list.
        items.clear()
        items.add(headBean)

        // 上方四宫格菜单(类型1)
        items.add(
            FourMenuData(
                listOf(
                    MineMenu(
                        R.drawable.mine_menu_flower,
                        "购买会员",
                        "cup-line",
                        1
                    ) {
                        // The purchase screen is not opened directly; the start call is passed as
                        // a lambda to UserUtils.checkLogin.
                        UserUtils.checkLogin {
                            ActivityUtils.startActivity(PurchaseVipActivity::class.java)
                        }
                    },
                    MineMenu(
                        R.drawable.mine_menu_activate,
                        "兑换会员",
                        "lightbulb-flash-line",
                        1
                    ) {
                        UserUtils.checkLogin {
                            // The dialog is built with an empty initial input, so the user always
                            // types the code from scratch.
                            InputDialog(
                                "激活VIP",
                                "输入激活码激活VIP",
                                "确定",
                                "取消",
                                ""
                            ).apply {
                                // Not cancelable, so the dialog can only be left through its
                                // buttons.
                                setCancelable(false)
                                // inputStr is the text in the field when OK is pressed. isBlank
                                // treats both an empty field and one holding only spaces as
                                // missing, and in that case no request is sent.
                                setOkButton { _, _, inputStr ->
                                    if (inputStr.isBlank()) {
                                        ToastUtils.showShort("还没有输入激活码!")
                                        return@setOkButton false
                                    }
                                    // The first lambda handles a failed request with a
                                    // network-error toast. The second receives the server
                                    // response, where only code 200 counts as success; in both the
                                    // success and non-200 cases the server's msg is shown in a
                                    // MessageDialog.
                                    MyApi.activeVip(inputStr, {
                                        ToastUtils.showShort("激活失败,网络错误!!")
                                    }, {
                                        if (it.code == 200) {
                                            MessageDialog.show("提示", it.msg, "确定")
                                                .setOkButton { _, _ ->
                                                    // 重新检查是否为VIP
                                                    UserUtils.checkAndUpdateVip()
                                                    return@setOkButton false
                                                }
                                        } else {
                                            MessageDialog.show("提示", it.msg)
                                        }
                                    })
                                    // Returned as soon as activeVip has been called; the outcome
                                    // reaches the user only through the callbacks above, not
                                    // through this value.
                                    false
                                }
                            }.show()
                        }
                    },
                    MineMenu(
                        R.drawable.mine_menu_feedback,
                        "问题反馈",
                        "discuss-line",
                        1
                    ) {
                        // Hands an https URI to whatever app handles ACTION_VIEW, rather than
                        // showing feedback inside this app.
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://support.qq.com/product/PRODUCT_ID")
                        )
                        ActivityUtils.startActivity(intent)
                    },
                    MineMenu(
                        R.drawable.mine_menu_about,
                        "关于软件",
                        "information-line",
                        1
                    ) {
                        ActivityUtils.startActivity(AboutActivity::class.java)
                    }
                )
            )
        )

        // 底部列表菜单(类型2)
        items.add(
            FootMenuData(
                listOf(
                    MineMenu(
                        R.drawable.mine_menu_desc,
                        "帮助说明", "question-line",
                        2
                    ) {
                        ActivityUtils.startActivity(DescActivity::class.java)
                    },
                    MineMenu(
                        R.drawable.mine_menu_update,
                        "检测更新",
                        "rocket-line",
                        2
                    ) {
                        // Only posts an event on the default EventBus. The version check itself
                        // runs in whichever subscriber is registered for CheckVersionEvent, and
                        // nothing happens here if none is.
                        EventBus.getDefault().post(CheckVersionEvent())
                    },
                    MineMenu(
                        R.drawable.mine_menu_more,
                        "更多软件",
                        "apps-line",
                        2
                    ) {
                        ActivityUtils.startActivity(MoreActivity::class.java)
                    },
                    MineMenu(
                        R.drawable.mine_menu_version_history,
                        "更新历史",
                        "history-line",
                        2
                    ) {
                        ActivityUtils.startActivity(VersionHistoryActivity::class.java)
                    },
                    MineMenu(
                        R.drawable.mine_menu_log,
                        "运行日志",
                        "file-text-line",
                        2
                    ) {
                        ActivityUtils.startActivity(LogcatActivity::class.java)
                    },
                    MineMenu(
                        R.drawable.mine_menu_setting,
                        "设置",
                        "settings-line",
                        2
                    ) {
                        ActivityUtils.startActivity(SettingActivity::class.java)
                    },
                    MineMenu(
                        R.drawable.mine_menu_quit,
                        "退出账号",
                        "logout-circle-line",
                        2
                    ) {
                        // Logout needs confirmation. OK calls MyApi.logout, whose failure callback
                        // only logs the reason and leaves the stored user data in place, while the
                        // success callback clears it through UserUtils.clearUserMsg. Cancel just
                        // returns false.
                        MessageDialog.show("提示", "确定退出账号", "确定")
                            .setOkButton { _, _ ->
                                MyApi.logout(
                                    {
                                        LogUtils.d("退出登录失败,原因: ${it.message}")
                                    }, {
                                        UserUtils.clearUserMsg()
                                    })
                                false
                            }.setCancelButton("取消") { _, _ -> false }
                    }
                )
            )
        )

        // 绑定数据
        adapter.items = items
        // A full refresh is used because the whole list is rebuilt on each view creation.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * newInstance takes no arguments and sets no Bundle, so it is equivalent to calling the
     * constructor.
     */
    companion object {
        @JvmStatic
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }
}
