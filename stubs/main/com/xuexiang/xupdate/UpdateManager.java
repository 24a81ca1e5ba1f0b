/* Stand-in for XUpdate's UpdateManager.Builder (com.xuexiang.xupdate.UpdateManager): one update check's settings. */
package com.xuexiang.xupdate;

import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.impl.DefaultUpdateChecker;

public class UpdateManager {
    public static class Builder {
        private final Context context;
        private String updateUrl;
        private DefaultUpdateChecker checker = new DefaultUpdateChecker();
        private IUpdateParser parser;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            updateUrl = url;
            return this;
        }

        public Builder updateChecker(DefaultUpdateChecker checker) {
            this.checker = checker;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public void update() {
            // This stub hands the context, URL and parser straight to the checker; in XUpdate,
            // update() first builds an UpdateManager, and the checker then runs through it.
            checker.checkVersion(context, updateUrl, parser);
        }
    }
}
