/*
 * Renders a header bar that shows the current user's name, avatar and VIP state, and opens the
 * user info screen when tapped. Two LiveData holders start from UserUtils and are refilled from
 * XnGlobalData callbacks, which parse the stored JSON. Observers bound to the hosting activity
 * redraw the name, avatar and VIP views on each change. Colour properties re-render the VIP state
 * whenever they are set, and XML attributes can override them after the first render.
 */
package site.zalnodor.xncontrols.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.MutableLiveData

import coil.load

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils

import de.hdodenhof.circleimageview.CircleImageView

import site.zalnodor.xandroidutil.util.GlobalDataConfig
import site.zalnodor.xandroidutil.view.RemixIconTextView
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.activity.XnUserInfoActivity
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.api.respModel.VipInfo
import site.zalnodor.xncontrols.api.respModel.XnUserLoginInfo.XnUserInfo
import site.zalnodor.xncontrols.utils.UserUtils
import site.zalnodor.xncontrols.utils.getColorResCompat

class XnUserHeadTopBar(
    context: Context?,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    /**
     * Lazy, so the first read comes from UserUtils only when the initial render touches it. After
     * that it changes only through postValue from the global data callback.
     */
    val userInfoLiveData: MutableLiveData<XnUserInfo> by lazy {
        MutableLiveData(UserUtils.getCurrentUserInfo())
    }
    val vipInfoLiveData: MutableLiveData<VipInfo> by lazy {
        MutableLiveData(UserUtils.getCurrentVipInfo())
    }
    /**
     * Each view lookup is lazy and runs on first access. That always comes after addView in init,
     * so findViewById can find the inflated children.
     */
    val mTvVipStatus: RemixIconTextView by lazy {
        findViewById(R.id.tvVipStatus)
    }
    val tvVipEndTime: TextView by lazy {
        findViewById(R.id.tvVipEndTime)
    }
    val mTvUserName: TextView by lazy {
        findViewById(R.id.tvUserName)
    }
    val mIvUserHead: CircleImageView by lazy {
        findViewById(R.id.ivUserHead)
    }
    val mtvArrow: RemixIconTextView by lazy {
        findViewById(R.id.tvArrow)
    }

    /**
     * The setter shows or hides the arrow. The initial true does not run the setter, so the arrow
     * starts with whatever visibility the layout gives it.
     */
    var allowGotoUserInfo = true
        set(value) {
            field = value
            if (value) {
                mtvArrow.visibility = VISIBLE
            } else {
                mtvArrow.visibility = GONE
            }
        }
    /**
     * Each colour setter below re-runs updateVipInfoUi, so a change shows at once without waiting
     * for new data.
     */
    var tvNameVipColor = ColorUtils.getColor(R.color.color_rose)
        set(value) {
            field = value
            updateVipInfoUi()
        }

    /**
     * 普通风格下
     */
    var tvNameNormalColor = getColorResCompat(android.R.attr.textColorPrimary)
        set(value) {
            field = value
            updateVipInfoUi()
        }

    /**
     * VIP风格下
     */
    var tvIconVipColor = ColorUtils.getColor(R.color.colorYellow)
        set(value) {
            field = value
            updateVipInfoUi()
        }

    /**
     * 普通风格下
     */
    var tvIconNormalColor = ColorUtils.getColor(R.color.colorGrey)
        set(value) {
            field = value
            updateVipInfoUi()
        }

    /**
     * 续期颜色
     */
    var tvVipEndTimeColor = getColorResCompat(android.R.attr.textColorPrimary)
        set(value) {
            field = value
            updateVipInfoUi()
        }

    /**
     * 箭头颜色
     */
    var tvArrowColor = getColorResCompat(android.R.attr.textColorPrimary)
        set(value) {
            field = value
            mtvArrow.setTextColor(value)
        }

    var view: View
    init {


        // The layout is inflated without a parent and then added as the single child of this
        // LinearLayout, filling its width.
        view = View.inflate(context, R.layout.activity_xn_user_head, null)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        addView(view)

        // In the layout editor none of this runs: no data binding and no XML colours are applied,
        // so the views keep their layout defaults.
        if (!isInEditMode) {

            // Each time the callback fires, it re-parses the stored JSON user and posts it.
            // postValue delivers on the main thread, so the callback may run on any thread.
            val userInfoCallBack = GlobalDataConfig.CallBack<String> {
                userInfoLiveData.postValue(GsonUtils.fromJson(XnGlobalData.userInfo.currentValue, XnUserInfo::class.java))
            }
            XnGlobalData.userInfo.addCallBack(userInfoCallBack)

            //vip更新
            val vipInfoCallBack = GlobalDataConfig.CallBack<String> {
                vipInfoLiveData.postValue(GsonUtils.fromJson(XnGlobalData.vipInfo.currentValue as String, VipInfo::class.java))
            }
            XnGlobalData.vipInfo.addCallBack(vipInfoCallBack)

            // The context must be an AppCompatActivity; otherwise the cast throws. After the cast,
            // the following lines use context as that activity. Updates reach the views only while
            // the activity is at least started.
            userInfoLiveData.observe(context as AppCompatActivity) {
                updateUserInfoUi()
            }
            vipInfoLiveData.observe(context) {
                updateVipInfoUi()
            }
            // The global data lets go of both callbacks when that activity is destroyed.
            context.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    XnGlobalData.userInfo.removeCallBack(userInfoCallBack)
                    XnGlobalData.vipInfo.removeCallBack(vipInfoCallBack)
                }
            })
            // Draws once from the current LiveData values, because observers may not have fired
            // yet.
            updateUserInfoUi()
            updateVipInfoUi()
            // Each assignment below goes through its setter. That redraws the VIP state with the
            // XML colour, or with the existing default when the attribute is absent.
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.XnUserHeadTopBar)
            tvNameVipColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvNameVipColor, tvNameVipColor
            )
            tvNameNormalColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvNameNormalColor, tvNameNormalColor
            )
            tvIconVipColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvIconVipColor, tvIconVipColor
            )
            tvIconNormalColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvIconNormalColor, tvIconNormalColor
            )
            tvVipEndTimeColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvVipEndTimeColor, tvVipEndTimeColor
            )
            tvArrowColor = attributes.getColor(
                R.styleable.XnUserHeadTopBar_tvArrowColor, tvArrowColor
            )
            attributes.recycle()

            mtvArrow.setTextColor(tvArrowColor)
        }

        // Taps are ignored while allowGotoUserInfo is false. Otherwise the user info activity
        // starts only through UserUtils.checkLogin's callback.
        setOnClickListener {
            if (allowGotoUserInfo) {
                UserUtils.checkLogin {
                    ActivityUtils.startActivity(XnUserInfoActivity::class.java)
                }
            }
        }
    }

    private fun updateVipInfoUi() {
        vipInfoLiveData.value.let {
            // Only vipStatus 1 counts as VIP. For example, status 0, 2 or a null value all take
            // the normal branch with the not-opened text.
            if (it != null && it.vipStatus == 1) {
                mTvVipStatus.setTextColor(tvIconVipColor)
                tvVipEndTime.text = it.endTime
                mTvUserName.setTextColor(tvNameVipColor)
            } else {
                mTvVipStatus.setTextColor(tvIconNormalColor)
                tvVipEndTime.text = "VIP未开通"
                mTvUserName.setTextColor(tvNameNormalColor)
            }
            // The end-time colour is the same in both branches.
            tvVipEndTime.setTextColor(tvVipEndTimeColor)
        }
    }

    private fun updateUserInfoUi() {
        userInfoLiveData.value.let {
            mTvUserName.text = it?.name ?: "未登录"

            // If there is no user or no avatar, the bundled default drawable is loaded instead of
            // a URL.
            if (it?.avatar == null) {
                mIvUserHead.load(ResourceUtils.getDrawable(R.drawable.default_user))
            } else {
                mIvUserHead.load(it.avatar)
            }
        }
    }

    /**
     * Delegates to the Context extension with the same name, so property initializers can call it
     * before any view exists.
     */
    fun getColorResCompat(id: Int): Int {
        return context.getColorResCompat(id)
    }
}
