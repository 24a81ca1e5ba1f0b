/*
 * Runs the VIP purchase screen. It loads purchase info from the server and shows the goods as a
 * horizontal single-choice list. For the chosen good it creates an order and opens the returned
 * payment URL in the Alipay app. When the activity comes back to the foreground, it asks the
 * server whether that order was paid. buyVip writes the state in isGotoPay and payInfo, and
 * openAlipay and onResume read it. The user header is drawn from two LiveData values that are
 * first filled from UserUtils.
 */
package site.zalnodor.xncontrols.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ResourceUtils
import com.blankj.utilcode.util.ToastUtils
import com.dx.dxloadingbutton.lib.LoadingButton
import com.brisano.adapter.core.LayoutViewModel
import com.brisano.adapter.core.ListAdapter
import com.brisano.adapter.core.ViewModel
import com.brisano.adapter.core.into
import com.brisano.adapter.selectable.getSelectedItems
import com.brisano.adapter.selectable.isMultiSelectable
import com.brisano.adapter.selectable.isSelected
import com.brisano.adapter.selectable.toggleSelection
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.util.TextInfo

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLEncoder

import kotlin.concurrent.thread

import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.respModel.PurchaseInfo
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo
import site.zalnodor.xncontrols.utils.UserUtils
import site.zalnodor.xncontrols.utils.getColorResCompat

/**
 * 购买Vip的界面
 */
class PurchaseVipActivity : AppCompatActivity() {
    private val mBtnBuyVip by lazy { findViewById<LoadingButton>(R.id.btn_buy_vip) }
    private val mRvGood by lazy { findViewById<RecyclerView>(R.id.rvGood) }
    private val mTvTip by lazy { findViewById<TextView>(R.id.tvTip) }
    private val mTvVipOption by lazy { findViewById<TextView>(R.id.tvVipOption) }
    /**
     * Created in initView before the network request starts, so the getPurchaseInfo callback can
     * fill it and preselect an item.
     */
    lateinit var adapter: ListAdapter
    /**
     * Assigned only in a successful getPurchaseInfo callback. buyVip indexes it with the adapter's
     * selected position, so its order must match the order of the adapter items.
     */
    lateinit var goodList: List<PurchaseInfo.Good>


    private val mTvUserName by lazy { findViewById<TextView>(R.id.tvUserName) }

    private val mIvUserHead by lazy { findViewById<CircleImageView>(R.id.ivUserHead) }

    private val mTvVipStatus by lazy { findViewById<RemixIconTextView>(R.id.tvVipStatus) }

    private val tvVipEndTime by lazy { findViewById<TextView>(R.id.tvVipEndTime) }

    /**
     * Seeded from UserUtils on first access. initView observes it, so posting a new value redraws
     * the name and avatar.
     */
    val userInfoLiveData: MutableLiveData<XnUserLoginInfo.XnUserInfo?> by lazy {
        MutableLiveData(UserUtils.getCurrentUserInfo())
    }
    val vipInfoLiveData: MutableLiveData<VipInfo?> by lazy {
        MutableLiveData(UserUtils.getCurrentVipInfo())
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_vip)
        initView()
        // Only code 200 is handled; any other code does nothing. Goods are sorted ascending by
        // codeType, so codeTypes 4, 1, 3 are shown as 1, 3, 4 and toggleSelection(0) preselects
        // the good with codeType 1.
        MyApi.getPurchaseInfo(error = {
            ToastUtils.showShort("网络错误!")
        }) {
            if (it.code == 200) {
                val appInfo = it.data.appInfo
                mTvVipOption.text = appInfo.vipOption
                mTvTip.text = appInfo.purchaseTip
                goodList = it.data.goodList.sortedBy { it.codeType }
                adapter.addAll(createViewModelList(goodList))
                adapter.toggleSelection(0)
            }
        }

    }


    /**
     * Set to true once an order is created, so every later onResume checks the payment status of
     * payInfo's order.
     */
    var isGotoPay: Boolean = false
    var payInfo: PayInfo? = null
    private fun initView() {
        adapter = ListAdapter()
        // Single selection lets buyVip take the first selected position as the only chosen good.
        adapter.isMultiSelectable = false
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        adapter.into(mRvGood, layoutManager)
        mBtnBuyVip.setOnClickListener {
            buyVip()
        }
        userInfoLiveData.observe(this) {
            updateUserInfoUi(it)
        }
        vipInfoLiveData.observe(this) {
            updateVipInfoUi(it)
        }
        // These explicit calls draw the header at once from the seeded values, without waiting for
        // the observers to fire.
        updateUserInfoUi(userInfoLiveData.value)
        updateVipInfoUi(vipInfoLiveData.value)

    }

    private fun buyVip() {
        // The selected adapter position is used directly as the index into the sorted goodList.
        val good = goodList[adapter.getSelectedItems().first()]
        // The check runs before the loading state and order creation, so no order is created when
        // payment cannot be opened.
        if (!AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            ToastUtils.showShort("抱歉,当前失败未安装支付宝APP,无法购买!")
            return
        }
        mBtnBuyVip.startLoading()
        // On code 200 the order is stored as PayInfo together with the good's name and price. The
        // button then plays its success animation, and Alipay opens only after that animation
        // ends. Any other code shows the server message and leaves the button failed.
        MyApi.createOrder(goodId = good.id,
            payWay = 1,
            error = {
                mBtnBuyVip.loadingFailed()
                ToastUtils.showShort("抱歉,购买失败,网络错误!")
            }) {
            if (it.code == 200) {
                val data = it.data
                isGotoPay = true
                payInfo = PayInfo(
                    orderId = data.orderId,
                    payUrl = data.payUrl,
                    goodName = good.name,
                    price = good.price
                )
                mBtnBuyVip.loadingSuccessful()
                mBtnBuyVip.setAnimationEndAction {
                    openAlipay()
                }
            } else {
                mBtnBuyVip.loadingFailed()
                ToastUtils.showShort(it.msg)
            }
        }

    }

    /**
     * Also called from the retry dialog in onResume, so it reuses the stored payInfo and does not
     * create a new order.
     */
    fun openAlipay() {
        val payUrl = payInfo?.payUrl.toString()
        if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            // The payment URL is URL-encoded because it is placed inside the query string of the
            // alipays scheme URI.
            val alipayUrl =
                "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(payUrl)
            ActivityUtils.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(alipayUrl)))
        } else {
            ToastUtils.showShort("抱歉,当前手机未安装支付宝APP...")
        }
    }

    override fun onResume() {
        super.onResume()
        if (isGotoPay) {
            // When no order is stored there is nothing to check, so onResume returns here.
            val payInfo = payInfo ?: return
            MyApi.checkPaySuccess(orderId = payInfo.orderId, error = {
                ToastUtils.showShort("网络错误,检测订单支付失败!")
            }) {
                if (it.code == 200) {
                    val success = it.data
                    // When payment succeeded, VIP data is refreshed through UserUtils and the
                    // activity finishes after a 1500 ms pause on a background thread.
                    if (success) {
                        ToastUtils.showShort("支付成功!")
                        UserUtils.checkAndUpdateVip()
                        thread {
                            Thread.sleep(1500)
                            finish()
                        }
                    } else {
                        // When the order is not yet paid, OK reopens Alipay for the same order and
                        // cancel resets the buy button.
                        MessageDialog.show("提示", "似乎没有支付成功,是否重新支付?", "是的")
                            .setOkButtonClickListener { baseDialog, v ->
                                openAlipay()
                                false
                            }
                            .setCancelButton("去意已决,放弃购买") { baseDialog, v ->
                                mBtnBuyVip.reset()
                                false
                            }.setCancelTextInfo(
                                TextInfo().setFontColor(ColorUtils.getColor(R.color.color_rose))
                            )
                    }
                } else {
                    // A non-200 reply is only reported; isGotoPay stays set, so the next onResume
                    // checks the order again.
                    ToastUtils.showShort("检测订单支付失败," + it.msg)
                }
            }

        }
    }

    private fun updateUserInfoUi(currentUserInfo: XnUserLoginInfo.XnUserInfo?) {
        mTvUserName.text = currentUserInfo?.name
        // A null user or a null avatar both fall back to the default_user drawable.
        if (currentUserInfo?.avatar == null) {
            mIvUserHead.load(ResourceUtils.getDrawable(R.drawable.default_user))
        } else {
            mIvUserHead.load(currentUserInfo.avatar)
        }
    }

    private fun updateVipInfoUi(vipInfo: VipInfo?) {
        // Only vipStatus 1 counts as active: the status turns yellow, the end time is shown and
        // the name turns rose. A null vipInfo or any other status shows grey, the text VIP未开通 and
        // the theme's primary text color.
        if (vipInfo != null && vipInfo.vipStatus == 1) {
            mTvVipStatus.setTextColor(ColorUtils.getColor(R.color.colorYellow))
            tvVipEndTime.text = vipInfo.endTime
            mTvUserName.setTextColor(ColorUtils.getColor(R.color.color_rose))
        } else {
            mTvVipStatus.setTextColor(ColorUtils.getColor(R.color.colorGrey))
            tvVipEndTime.text = "VIP未开通"
            mTvUserName.setTextColor(getColorResCompat(android.R.attr.textColorPrimary))
        }
    }

    /**
     * Each good is wrapped in a LayoutViewModel that uses rv_item_good. While binding, the item
     * reads its adapter and its view model back from the item view's tags.
     */
    fun createViewModelList(goodList: List<PurchaseInfo.Good>) = goodList.map { data ->
        LayoutViewModel<PurchaseInfo.Good>(R.layout.rv_item_good).apply {
            model = data
            onCreateViewHolder {
                onBindViewHolder {
                    val adapter = itemView.getTag(com.brisano.adapter_core.R.id.adapter) as? ListAdapter
                    val viewModel =
                        itemView.getTag(com.brisano.adapter_core.R.id.adapter_item) as? ViewModel<*, *>
                    (viewModel?.model as PurchaseInfo.Good?)?.apply {
                        itemView.findViewById<TextView>(R.id.tvGoodName).text =
                            getTimeStr(codeType) + "会员"
                        itemView.findViewById<TextView>(R.id.tvPrice).let {
                            it.text = price.toString()
                            // The selected item gets a yellow price and the checked border, and
                            // every other item gets a black price and the normal border.
                            if (adapter?.isSelected(absoluteAdapterPosition) == true) {
                                it.setTextColor(ColorUtils.getColor(R.color.colorYellow))
                                itemView.findViewById<ConstraintLayout>(R.id.clRoot)
                                    .setBackgroundResource(R.drawable.shape_border_check)
                            } else {
                                it.setTextColor(ColorUtils.getColor(R.color.colorBlack))
                                itemView.findViewById<ConstraintLayout>(R.id.clRoot)
                                    .setBackgroundResource(R.drawable.shape_border_normal)
                            }
                        }
                    }

                }
                // A click toggles selection at this item's position on the adapter stored in the
                // view tag.
                itemView.setOnClickListener {
                    val adapter = it.getTag(com.brisano.adapter_core.R.id.adapter) as? ListAdapter
                    adapter?.toggleSelection(absoluteAdapterPosition)
                }
            }
        }
    }

    /**
     * Maps codeType to a duration label: 2 is quarterly, 3 is half-year and 4 is annual. Every
     * other value, 1 included, falls to the single-month label.
     */
    fun getTimeStr(codeType: Int): String {
        return when (codeType) {
            2 -> "季度"
            3 -> "半年"
            4 -> "年费"
            else -> "单月"
        }

    }

}
