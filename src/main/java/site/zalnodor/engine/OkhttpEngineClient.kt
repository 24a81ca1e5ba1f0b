/*
 * Function object that builds a new OkHttpClient on every invocation, using TimeoutDns constructed
 * with 5 and 10-second read, write and connect timeouts.
 */
package site.zalnodor.engine

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import site.zalnodor.model.TimeoutDns

/*
创建okhttp客户端
 */
internal object OkhttpEngineClient:()->OkHttpClient{
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder()
            .dns(TimeoutDns(5))//dns超时
            .readTimeout(10, TimeUnit.SECONDS)//读取超时
            .writeTimeout(10,TimeUnit.SECONDS)//写入超时
            .connectTimeout(10,TimeUnit.SECONDS)//连接超时
            .build()
    }
}
