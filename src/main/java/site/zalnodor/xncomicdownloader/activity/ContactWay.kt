/*
 * Data for one contact row: its text, an action type code and an optional click lambda.
 */
package site.zalnodor.xncomicdownloader.activity

class ContactWay(val desc:String,
                 /**
                  * 0 link(default) 1 qq 2 email 3 github，其他值点击时执行lab
                  */
                 val type:Int =0,
                 val lab:(()->Unit)?=null)
