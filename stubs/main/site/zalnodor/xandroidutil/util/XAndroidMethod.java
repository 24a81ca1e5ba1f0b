// Stand-in for XAndroidMethod of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves: opens a web page in the browser.
package site.zalnodor.xandroidutil.util;

import android.content.Intent;
import android.net.Uri;

public final class XAndroidMethod {
    private XAndroidMethod() {
    }

    public static boolean openUrlByBrower(String url) {
        return XActivityUtil.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
