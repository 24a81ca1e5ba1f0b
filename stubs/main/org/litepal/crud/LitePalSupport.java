/*
 * Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): saveAsync() inserts the
 * object's fields as a row of its class's table on a worker thread.
 */
package org.litepal.crud;

import org.litepal.TableMapper;
import org.litepal.crud.async.SaveExecutor;

public class LitePalSupport {
    public SaveExecutor saveAsync() {
        return new SaveExecutor(() -> {
            try {
                return TableMapper.insert(this) != -1;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
