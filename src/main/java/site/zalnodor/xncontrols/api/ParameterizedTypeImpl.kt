package site.zalnodor.xncontrols.api

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A generic type such as MyRespData<VipInfo> built by hand, for Gson.
 */
class ParameterizedTypeImpl(private val raw: Class<*>, private val args: Array<out Type>) : ParameterizedType {
    override fun getRawType(): Type = raw

    override fun getActualTypeArguments(): Array<Type> = arrayOf(*args)

    override fun getOwnerType(): Type? = null
}
