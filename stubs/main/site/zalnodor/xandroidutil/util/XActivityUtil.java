// Stand-in for XActivityUtil of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves: opens a QQ group or a file with an ACTION_VIEW intent.
package site.zalnodor.xandroidutil.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.Locale;

/**
 * Starts ACTION_VIEW intents, a QQ group or a file typed by its extension, in a new task,
 * returning false when no activity handles them.
 */
public final class XActivityUtil {
    private XActivityUtil() {
    }

    public static boolean joinQqGroup(String number) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin="
                        + number)));
    }

    public static boolean openFile(File file) {
        if (file == null) {
            return false;
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(intent);
    }

    static boolean start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Utils.getApp().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
