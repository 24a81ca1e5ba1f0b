/*
 * Runs an email sign-up screen: the user requests a verification code by email, then submits
 * email, code, account name and password to MyApi.register. Two LiveData values drive the
 * send-code button. time holds the seconds left in a cooldown, and its observer turns each value
 * into a label and pushes it through btnTip, whose observer writes it onto the button. sendCode
 * starts the cooldown only through its callback, after the server answers with code 200. register
 * checks the inputs locally before any network call and keeps the loading button's state in step
 * with each outcome.
 */
package site.zalnodor.xncontrols.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ToastUtils
import com.dx.dxloadingbutton.lib.LoadingButton
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.kongzue.dialogx.dialogs.MessageDialog
import com.zalnodor.xncontrols.utils.MyRegexUtil
import kotlin.concurrent.thread
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.reqModel.RegisterRequestParam

class XnRegisterActivity : AppCompatActivity() {

    private val mBtnRegister: LoadingButton by lazy { findViewById(R.id.btn_findpwd) }
    private val mIlRgConfirmPassword: TextInputLayout by lazy { findViewById(R.id.il_rg_confirm_password) }
    private val mIlRgPassword: TextInputLayout by lazy { findViewById(R.id.il_rg_password) }
    private val mIlRgUserName: TextInputLayout by lazy { findViewById(R.id.il_rg_user_name) }
    private val mBtnSendCode: MaterialButton by lazy { findViewById(R.id.btnSendCode) }
    private val mIlRgCode: TextInputLayout by lazy { findViewById(R.id.il_rg_code) }
    private val mIlRgEmail: TextInputLayout by lazy { findViewById(R.id.il_rg_email) }
    /**
     * Seconds left before another code may be requested; 0 or below means the send button is
     * enabled.
     */
    val time = MutableLiveData<Int>(0)
    /**
     * Label for the send-code button; only the time observer sets it.
     */
    val btnTip = MutableLiveData<String>("")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xn_register)
        initView()
    }

    private fun initView() {

        time.observe(this) {
            val tip = "发送验证码"
            mBtnSendCode.isEnabled = it <= 0
            // For example, time 45 gives the tip followed by " 45" with the button disabled, while
            // 0 gives the tip with a trailing space and enables the button again.
            if (it <= 0) {
                btnTip.postValue("$tip ")
            } else {
                btnTip.postValue("$tip $it")
            }
        }

        btnTip.observe(this) {
            mBtnSendCode.text = it
        }

        mBtnSendCode.setOnClickListener {
            sendCode {
                // 60 second countdown before the code can be requested again
                thread {
                    // i runs from 0 to 60, so this posts 60, 59, ... 0 (61 values); the final 0
                    // enables the button again about a minute after the tap.
                    for (i in 0..60) {
                        time.postValue(60 - i)
                        Thread.sleep(1000)
                    }
                }
            }
        }

        mBtnRegister.setOnClickListener {
            register()
        }
    }

    /**
     * Validates the email (blank first, then format) and asks MyApi to send a code. onCodeSent
     * runs only when the response code is 200, so a rejected or failed request leaves the button
     * enabled with no cooldown.
     */
    private fun sendCode(onCodeSent: () -> Unit) {
        val email = mIlRgEmail.editText?.text.toString()
        if (email.isBlank()) {
            ToastUtils.showShort("请先填写邮箱!")
            return
        }
        if (!MyRegexUtil.isEmail(email)) {
            ToastUtils.showShort("请填写正确的邮箱地址!")
            return
        }
        MyApi.sendVerifyCode(email, {
            ToastUtils.showShort("网络异常!")
        }, {
            if (it.code == 200) {
                MessageDialog.show(
                    "提示",
                    "验证码已成功发送,请注意查收!\n如果未收到邮件,可以检测垃圾箱或广告邮件(尤其是126和163邮箱),或重新发送激活码邮件!",
                    "确定"
                )
                onCodeSent()
            } else {
                MessageDialog.show("提示", it.msg, "确定")
            }
        })
    }

    private fun register() {
        // Loading starts before validation, so every early return below must call loadingFailed or
        // the button would stay in its loading state.
        mBtnRegister.startLoading()
        val email = mIlRgEmail.editText?.text.toString()
        val userName = mIlRgUserName.editText?.text.toString()
        val pwd = mIlRgPassword.editText?.text.toString()
        val confirmPwd = mIlRgConfirmPassword.editText?.text.toString()
        val code = mIlRgCode.editText?.text.toString()
        // Checks run in this order: email, email format, code, account name, password, password
        // format, confirmation match. The first failure shows its toast and stops the method.
        if (email.isBlank()) {
            ToastUtils.showShort("邮箱未输入!")
            mBtnRegister.loadingFailed()
            return
        }
        if (!MyRegexUtil.isEmail(email)) {
            ToastUtils.showShort("请填写正确的邮箱地址!")
            mBtnRegister.loadingFailed()
            return
        }
        if (code.isBlank()) {
            ToastUtils.showShort("验证码还未输入!")
            mBtnRegister.loadingFailed()
            return
        }
        if (userName.isBlank()) {
            ToastUtils.showShort("账号未输入!")
            mBtnRegister.loadingFailed()
            return
        }
        if (pwd.isBlank()) {
            ToastUtils.showShort("密码未输入!")
            mBtnRegister.loadingFailed()
            return
        }
        if (!MyRegexUtil.checkPwd(pwd)) {
            ToastUtils.showShort("密码格式不正确!")
            mBtnRegister.loadingFailed()
            return
        }
        if (pwd != confirmPwd) {
            ToastUtils.showShort("确认密码和密码不一致!")
            mBtnRegister.loadingFailed()
            return
        }

        val rParam = RegisterRequestParam().apply {
            this.code = code
            this.email = email
            this.name = userName
            this.pw = pwd
        }

        MyApi.register(rParam, {
            mBtnRegister.loadingFailed()
            ToastUtils.showShort("网络失败!")
        }, {
            if (it.code == 200) {
                ToastUtils.showShort("注册成功!")
                mBtnRegister.loadingSuccessful()
                // The activity closes only once the button's success animation ends, not as soon
                // as the response arrives.
                mBtnRegister.setAnimationEndAction {
                    finish()
                }
            } else {
                mBtnRegister.loadingFailed()
                MessageDialog.show("提示", it.msg, "确定")
            }
        })
    }
}
