/*
 * Runs a login screen that checks the account and password fields, sends them through
 * MyApi.userLogin, and closes itself after a successful login. On a 200 response it saves the
 * token name, token value and admin record in XnGlobalData, then triggers a VIP check. The
 * button's loading animation starts before validation, and every failure path ends it with
 * loadingFailed. The forgot-password and register links open separate screens.
 */
package site.zalnodor.xncontrols.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.dx.dxloadingbutton.lib.LoadingButton
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.XnGlobalData
import site.zalnodor.xncontrols.utils.UserUtils

class XnLoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Views are looked up lazily, so none may be touched before setContentView runs in onCreate.
     */
    private val mTvRegister: TextView by lazy { findViewById(R.id.tvRegister) }
    private val mTvForget: TextView by lazy { findViewById(R.id.tv_forget) }
    private val mBtnLogin: LoadingButton by lazy { findViewById(R.id.btn_login) }
    private val mIlPassword: TextInputLayout by lazy { findViewById(R.id.il_password) }
    private val mIlUserName: TextInputLayout by lazy { findViewById(R.id.il_user_name) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xn_login)
        initView()
    }
    private fun initView(){
        mBtnLogin.setOnClickListener(this)
        mTvForget.setOnClickListener(this)
        mTvRegister.setOnClickListener(this)
    }

    private fun login() {
        // 执行加载动画
        mBtnLogin.startLoading()
        val userName = mIlUserName.editText?.text.toString()
        val password = mIlPassword.editText?.text.toString()
        // Whitespace-only input counts as missing; loading already started, so each early return
        // must reset the button.
        if (userName.isBlank()) {
            ToastUtils.showShort("账号或邮箱未输入!")
            mBtnLogin.loadingFailed()
            return
        }
        if (password.isBlank()) {
            ToastUtils.showShort("密码未输入!")
            mBtnLogin.loadingFailed()
            return
        }
        // The first lambda handles network failure and the second gets the parsed response.
        MyApi.userLogin(userName, password, { mBtnLogin.loadingFailed(); ToastUtils.showShort("网络错误!") }, {
            if (it.code == 200) {
                val tokenInfo = it.data.tokenInfo
                XnGlobalData.tokenName.setValue(tokenInfo.tokenName)
                XnGlobalData.tokenValue.setValue(tokenInfo.tokenValue)
                // The admin object is kept as a JSON string.
                XnGlobalData.userInfo.setValue(Gson().toJson(it.data.admin))
                UserUtils.checkAndUpdateVip()
                mBtnLogin.loadingSuccessful()
                // finish waits for the success animation to end so the user sees it complete.
                mBtnLogin.setAnimationEndAction {
                    finish()
                }
            } else {
                // Any code other than 200 shows the server's message.
                mBtnLogin.loadingFailed()
                ToastUtils.showShort(it.msg)
            }
        })
    }

    override fun onClick(v: View) {
        // Clicks from views not listed here do nothing.
        when (v.id) {
            R.id.btn_login -> {
                login()
            }
            R.id.tv_forget -> {
                ActivityUtils.startActivity(PwdFoundActivity::class.java)
            }
            R.id.tvRegister -> {
                ActivityUtils.startActivity(XnRegisterActivity::class.java)
            }
        }
    }
}
