// Stand-in for LoadingAndRetryManager of the maker's statusmanager library (site.zalnodor.statusmanager),
// which no registry serves: only the three default layout ids the app sets.
package site.zalnodor.statusmanager;

public class LoadingAndRetryManager {
    public static int BASE_LOADING_LAYOUT_ID;
    public static int BASE_RETRY_LAYOUT_ID;
    public static int BASE_EMPTY_LAYOUT_ID;
}
