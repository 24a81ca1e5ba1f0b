// Stand-in for RemixIconTextView of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves. No icon font is to be had, so a named icon shows as a plain glyph.
package site.zalnodor.xandroidutil.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RemixIconTextView extends TextView {
    private String iconName = "";

    public RemixIconTextView(Context context) {
        super(context);
    }

    public RemixIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
        setText(glyph(iconName));
    }

    private static String glyph(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        } else if (name.startsWith("arrow-down")) {
            return "▾";
        } else if (name.startsWith("arrow-right")) {
            return "▸";
        } else if (name.startsWith("pause")) {
            return "Ⅱ";
        } else if (name.startsWith("play")) {
            return "▶";
        }
        return "●";
    }
}
