/* Stand-in for XUpdate's parser interface (com.xuexiang.xupdate.proxy.IUpdateParser): the update check's JSON to an UpdateEntity. */
package com.xuexiang.xupdate.proxy;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;

public interface IUpdateParser {
    UpdateEntity parseJson(String json) throws Exception;

    void parseJson(String json, IUpdateParseCallback callback) throws Exception;

    /** True makes the checker use the callback form of parseJson. */
    boolean isAsyncParser();
}
