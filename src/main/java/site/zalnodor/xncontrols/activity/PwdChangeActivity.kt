/*
 * Lets the user change their password. The old, new and confirm fields are checked locally first.
 * The old and new passwords are then sent through MyApi.changePwd, and the LoadingButton's spinner
 * state follows the outcome. On code 200, the dialog's OK button finishes with RESULT_OK, clears
 * stored user data and opens the login screen. Any other code shows the server's message, and the
 * link text opens PwdFoundActivity.
 */
package site.zalnodor.xncontrols.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.dx.dxloadingbutton.lib.LoadingButton
import com.google.android.material.textfield.TextInputLayout
import com.kongzue.dialogx.dialogs.MessageDialog
import com.zalnodor.xncontrols.utils.MyRegexUtil
import site.zalnodor.xncontrols.R
import site.zalnodor.xncontrols.api.MyApi
import site.zalnodor.xncontrols.api.reqModel.ChangePwdRequestParam
import site.zalnodor.xncontrols.utils.UserUtils

class PwdChangeActivity : AppCompatActivity() {
	/**
	 * Views are looked up lazily on first use, so nothing may read them before setContentView runs
	 * in onCreate.
	 */
	private val mTvGotoFoundPwd: TextView by lazy {
		findViewById(R.id.tvGotoFoundPwd)
	}
	private val mBtnChangePwd: LoadingButton by lazy {
		findViewById(R.id.btn_findpwd)
	}
	private val mIlRgConfirmPassword: TextInputLayout by lazy {
		findViewById(R.id.il_rg_confirm_password)
	}
	private val mIlRgPassword: TextInputLayout by lazy {
		findViewById(R.id.il_rg_password)
	}
	private val mIlRgOldPassword: TextInputLayout by lazy {
		findViewById(R.id.il_rg_old_password)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_pwd_change)
		// initView triggers the lazy lookups, so it must come after the layout is set.
		initView()
	}

	private fun initView() {
		mBtnChangePwd.setOnClickListener{changePwd()}
		mTvGotoFoundPwd.setOnClickListener{ActivityUtils.startActivity(PwdFoundActivity::class.java)}
	}

	private fun changePwd(){
		val oldPassWord = mIlRgOldPassword.editText?.text.toString()
		val passWord = mIlRgPassword.editText?.text.toString()
		val confirmPassword = mIlRgConfirmPassword.editText?.text.toString()
		// Checks run in order and the first failure toasts and returns, so only one message shows
		// per tap.
		if (oldPassWord.isBlank())
		{
			ToastUtils.showShort("旧密码未输入")
			return
		}
		if (passWord.isBlank())
		{
			ToastUtils.showShort("密码未输入")
			return
		}
		if (!MyRegexUtil.checkPwd(passWord))
		{
			ToastUtils.showShort("密码格式不正确")
			return
		}
		if (passWord != confirmPassword)
		{
			ToastUtils.showShort("确认密码和新密码不一致")
			return
		}
		//启动转圈，表示正在加载...
		this.mBtnChangePwd.startLoading()
		val pwdChangePar = ChangePwdRequestParam()
		pwdChangePar.oldPw = oldPassWord
		pwdChangePar.newPw = passWord
		// The first lambda handles network failure. The trailing lambda receives the parsed
		// response.
		MyApi.changePwd(pwdChangePar, {
			this.mBtnChangePwd.loadingFailed()
			ToastUtils.showShort("网络错误!")
		}){
			if (it.code == 200){
				//加载成功，显示完成
				this.mBtnChangePwd.loadingSuccessful()
				val msgDialog = MessageDialog.show("提示","修改密码成功,请重新登录!","确定")
				msgDialog.setOkButton { _, _ ->
					this.setResult(RESULT_OK)
					this.finish()
					UserUtils.clearUserMsg()
					//跳转登陆
					ActivityUtils.startActivity(XnLoginActivity::class.java)
					false
				}
			}else{
				this.mBtnChangePwd.loadingFailed()
				MessageDialog.show("提示",it.msg,"确定")
			}
		}
	}
}
