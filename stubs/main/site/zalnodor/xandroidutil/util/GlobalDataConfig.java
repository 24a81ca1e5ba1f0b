// Stand-in for GlobalDataConfig of the maker's xandroidutil library (site.zalnodor.xandroidutil),
// which no registry serves: a String, Int or Boolean value kept in SharedPreferences under its key.
package site.zalnodor.xandroidutil.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores one Integer, Boolean or String under its key in a private SharedPreferences file, typed
 * by defaultValue when read and by the new value when written; setValue and resetValue then
 * re-read it and notify every CallBack.
 */
public class GlobalDataConfig<T> {
    private static final String SP_NAME = "xandroidutil_global_data";

    private final String key;
    private final T defaultValue;
    private final List<CallBack<T>> callBacks = new CopyOnWriteArrayList<>();

    public GlobalDataConfig(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    private static SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public T getCurrentValue() {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        }
        return (T) sp.getString(key, (String) defaultValue);
    }

    public T getValue() {
        return getCurrentValue();
    }

    public void setValue(T value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
        notifyChange();
    }

    public void resetValue() {
        sp().edit().remove(key).apply();
        notifyChange();
    }

    public void addCallBack(CallBack<T> callBack) {
        callBacks.add(callBack);
    }

    public void removeCallBack(CallBack<T> callBack) {
        callBacks.remove(callBack);
    }

    private void notifyChange() {
        T value = getCurrentValue();
        for (CallBack<T> callBack : callBacks) {
            callBack.onChange(value);
        }
    }

    public interface CallBack<T> {
        void onChange(T value);
    }
}
