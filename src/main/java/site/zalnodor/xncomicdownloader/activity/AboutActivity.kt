/*
 * Builds the about screen on top of the about-page library's AbsAboutActivity. onItemsCreated
 * fills one flat list of categories, cards, contributors, contact rows, separators and license
 * entries, and the base adapter renders them in that order. Custom ContactWay rows can only be
 * drawn because onPostCreate registers ContactWayViewDelegate on the same adapter. The header
 * shows the app icon, the app name and a fixed version string.
 */
package site.zalnodor.xncomicdownloader.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.drakeet.about.AbsAboutActivity
import com.drakeet.about.Card
import com.drakeet.about.Category
import com.drakeet.about.Contributor
import com.drakeet.about.License
import com.drakeet.about.Line
import site.zalnodor.xandroidutil.util.XActivityUtil
import site.zalnodor.xncomicdownloader.R
import site.zalnodor.xncontrols.utils.getColorResCompat

class AboutActivity : AbsAboutActivity() {


    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Tints the navigation bar with the current theme's colorPrimary attribute.
        BarUtils.setNavBarColor(this, getColorResCompat(R.attr.colorPrimary))

        // Maps ContactWay items to their delegate; without this the adapter has no binder for the
        // contact rows added in onItemsCreated.
        adapter.register(ContactWay::class.java, ContactWayViewDelegate())
    }

    /**
     * Insertion order is display order; each Category heads the items after it until the next
     * Category.
     */
    override fun onItemsCreated(items: MutableList<Any>) {
        items.add(Category("介绍与帮助"))
        items.add(Card("一款将在线漫画保存到本地的下载工具"))

        items.add(Category("开发者"))
        items.add(Contributor(R.drawable.head, "dev-author", "要么出众,要么出局", "https://dev-author.example"))


        items.add(Category("酷安"))
        items.add(Contributor(R.drawable.head1, "avatar-artist", "头像什么的,随意更换啦~", "https://avatar-artist.example"))


        items.add(Category("灵感来源"))
        items.add(Card(getString(R.string.inspire)))

        items.add(Category("功能"))
        items.add(Card(getString(R.string.options)))

        items.add(Category("联系方式"))
        // The second argument picks the icon and click action in ContactWayViewDelegate: 1 opens a
        // QQ chat, 2 an email chooser, 3 and the default 0 open the text as an https link.
        items.add(ContactWay("10000000", 1))
        items.add(Line())
        items.add(ContactWay("dev-author.example"))
        items.add(Line())
        items.add(ContactWay("www.github.com/dev-author", 3))
        items.add(Line())
        items.add(ContactWay("dev-author@mail.example", 2))
        items.add(Line())
        // Type -1 falls into the delegate's else branch, so this lambda runs on click. It tries to
        // open the QQ group, copies the number, and always shows a toast telling the user to
        // search manually if the jump failed.
        items.add(ContactWay("10000001(1群)", -1) {
            XActivityUtil.joinQqGroup("10000001")
            ClipboardUtils.copyText("10000001")
            ToastUtils.showShort("Q群号码已复制，如果跳转QQ失败，可以手动搜索进群")
        });

        items.add(Category("免责声明"))
        // The disclaimer paragraphs are joined with plus, and the extra "\n" pieces put blank
        // lines between them.
        items.add(
            Card(
                "1. 本软件只提供下载功能，其他一切因使用本软件而可能遭致的意外、疏忽、侵权及其造成的损失，本软件对其概不负责，亦不承担任何法律责任。\n ".plus(
                    "\n"
                ).plus(
                    "2. 漫画内容所属来源于其他网站，不代表本软件赞成其内容或立场。 \n"
                ).plus("\n").plus(
                    "3. 您应该对使用本软件的结果自行承担风险，我们不做任何形式的保证。 "
                ).plus("\n\n").plus(
                    "4. 任何单位或个人认为星念漫画下载器提供服务的内容可能涉嫌侵犯其知识产权或信息网络传播权，应该及时向星念漫画下载器提出书面权利通知投诉，并提供身份证明、权属证明及详细侵权情况证明。星念漫画下载器在收到上述法律文件后，将会依法尽快断开相关链接内容。"
                )
            )
        )

        // One License entry for each bundled open-source library, with its license type and
        // project page.
        items.add(Category("Open Source Licenses"))
        items.add(License("MultiType", "drakeet", License.APACHE_2, "https://github.com/drakeet/MultiType"))
        items.add(License("about-page", "drakeet", License.APACHE_2, "https://github.com/drakeet/about-page"))
        items.add(License("DialogX", "kongzue", License.APACHE_2, "https://github.com/kongzue/DialogX"))
        items.add(License("LitePal", "guolindev", License.APACHE_2, "https://github.com/guolindev/LitePal"))
        items.add(License("ZXingLite", "jenly1314", License.APACHE_2, "https://github.com/jenly1314/ZXingLite"))
        items.add(License("XPopup", "li-xiaojun", License.APACHE_2, "https://github.com/li-xiaojun/XPopup"))
        items.add(License("XUpdate", "xuexiangjys", License.APACHE_2, "https://github.com/xuexiangjys/XUpdate"))
        items.add(License("ShapeView", "Android轮子哥", License.APACHE_2, "https://github.com/getActivity/ShapeView"))
        
    }

    override fun onCreateHeader(icon: ImageView, slogan: TextView, version: TextView) {
        icon.setImageDrawable(AppUtils.getAppIcon())
        slogan.text = StringUtils.getString(R.string.app_name)
        // The version is fixed text here and is not read from the installed package.
        version.text = "v1.0.0"

    }

}
