/*
 * Wraps an optional map of HTTP headers, which is null by default.
 */
package site.zalnodor.model

import java.util.HashMap

data class HttpParam(var headers: HashMap<String, String>? = null)
