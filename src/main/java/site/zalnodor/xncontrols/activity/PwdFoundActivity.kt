/*
 * Resets a forgotten password using a code sent by email. Pressing the send button checks the
 * email and asks the API to mail a code. When the reply code is 200, a background thread counts
 * down from 60 into time. The time observer disables the send button and writes its label through
 * btnTip. findPwd checks the form and posts a FindPwdRequestParam. On a 200 reply it clears the
 * stored user data and closes the screen once the button's success animation ends.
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
import site.zalnodor.xncontrols.api.reqModel.FindPwdRequestParam
import site.zalnodor.xncontrols.utils.UserUtils

class PwdFoundActivity : AppCompatActivity() {

    private val btnFindPwd by lazy { findViewById<LoadingButton>(R.id.btn_findpwd) }
    private val ilRgConfirmPassword by lazy { findViewById<TextInputLayout>(R.id.il_rg_confirm_password) }
    private val ilRgPassword by lazy { findViewById<TextInputLayout>(R.id.il_rg_password) }
    private val btnSendCode by lazy { findViewById<MaterialButton>(R.id.btnSendCode) }
    private val ilRgCode by lazy { findViewById<TextInputLayout>(R.id.il_rg_code) }
    private val ilRgEmail by lazy { findViewById<TextInputLayout>(R.id.il_rg_email) }
    /**
     * Seconds left before another code can be requested; it starts at 0, so the send button begins
     * enabled.
     */
    val time = MutableLiveData(0)
    /**
     * Label text for the send button, written only by the time observer.
     */
    val btnTip = MutableLiveData("")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_found)
        initView()
    }

    private fun initView() {
        val tip = "发送验证码"
        // For example, a time of 45 gives the label "发送验证码 45" and a disabled button, while 0
        // gives the plain label with a trailing space and re-enables it.
        time.observe(this) {
            btnSendCode.isEnabled = it <= 0
            if (it <= 0) {
                btnTip.postValue("$tip ")
            } else {
                btnTip.postValue("$tip $it")
            }
        }

        btnTip.observe(this) {
            btnSendCode.text = it
        }


        btnSendCode.setOnClickListener {
            sendCode {
                // 60秒倒计时
                thread {
                    // The range 0..60 is inclusive, so 61 values from 60 down to 0 are posted
                    // about a second apart. The last value, 0, unlocks the button; postValue is
                    // used because this runs off the main thread.
                    for (i in 0..60) {
                        time.postValue(60 - i)
                        Thread.sleep(1000)
                    }
                }
            }
        }

        btnFindPwd.setOnClickListener {
            findPwd()
        }


    }

    //发送验证码
    private fun sendCode(onCodeSent: () -> Unit) {
        val email = ilRgEmail.editText?.text.toString()
        if (email.isBlank()) {
            ToastUtils.showShort("请先填写邮箱!")
            return
        }
        if (!MyRegexUtil.isEmail(email)) {
            ToastUtils.showShort("请填写正确的邮箱地址!")
            return
        }
        // The first callback handles a network failure and the second receives the server reply;
        // only code 200 starts the countdown.
        MyApi.sendVerifyCodeByFoundPwd(email, {
            ToastUtils.showShort("网络异常!")
        }, {
            if (it.code == 200) {
                MessageDialog.show("提示", "验证码已成功发送,请注意查收!\n如果未收到邮件,可以检测垃圾箱或广告邮件(尤其是126和163邮箱),或重新发送激活码邮件!","确定")
                onCodeSent()
            } else {
                MessageDialog.show("提示", it.msg,"确定")
            }
        })
    }

    //点击找回密码
    private fun findPwd() {
        // Loading starts before validation, so every early return below must call loadingFailed to
        // restore the button.
        btnFindPwd.startLoading()
        val email = ilRgEmail.editText?.text.toString()
        val pwd = ilRgPassword.editText?.text.toString()
        val confirmPwd = ilRgConfirmPassword.editText?.text.toString()
        val code = ilRgCode.editText?.text.toString()

        // Checks run in a fixed order: email present, email format, code, password present,
        // password format, then confirmation match. The first failure shows its toast and stops.
        if (email.isBlank()) {
            ToastUtils.showShort("邮箱未输入!")
            btnFindPwd.loadingFailed()
            return
        }
        if (!MyRegexUtil.isEmail(email)) {
            ToastUtils.showShort("请填写正确的邮箱地址!")
            btnFindPwd.loadingFailed()
            return
        }

        if (code.isBlank()) {
            ToastUtils.showShort("验证码还未输入!")
            btnFindPwd.loadingFailed()
            return
        }

        if (pwd.isBlank()) {
            ToastUtils.showShort("密码未输入!")
            btnFindPwd.loadingFailed()
            return
        }

        if (!MyRegexUtil.checkPwd(pwd)) {
            ToastUtils.showShort("密码格式不正确!")
            btnFindPwd.loadingFailed()
            return
        }

        if (pwd != confirmPwd) {
            ToastUtils.showShort("确认密码和密码不一致!")
            btnFindPwd.loadingFailed()
            return
        }
        val findPwdRequestParam = FindPwdRequestParam()
        findPwdRequestParam.code = code
        findPwdRequestParam.email = email
        findPwdRequestParam.pw = pwd
        MyApi.findPwd(findPwdRequestParam, {
            btnFindPwd.loadingFailed()
            ToastUtils.showShort("网络失败!")
        }, {
            if (it.code == 200) {
                ToastUtils.showShort("已成功更改密码!")
                btnFindPwd.loadingSuccessful()
                // Clearing the user data and finishing wait until the success animation has ended,
                // so the user sees it complete.
                btnFindPwd.setAnimationEndAction {
                    UserUtils.clearUserMsg()
                    finish()
                }

            } else {
                btnFindPwd.loadingFailed()
                MessageDialog.show("提示", it.msg,"确定")
            }
        })
    }
}
