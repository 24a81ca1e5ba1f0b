// Part of the stand-in for the maker's xandroidutil library (site.zalnodor.xandroidutil), which no
// registry serves: finds the running Application, as the library is never given one.
package site.zalnodor.xandroidutil.util;

import android.app.Application;

final class XApp {
    private XApp() {
    }

    static Application get() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
