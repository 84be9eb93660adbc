/*
 * Shows a short toast on the given context, chosen by the integer error code the caller passes in.
 * Nothing is returned, so callers cannot tell whether a message appeared.
 */
package com.obbero.helpbuild.netError;

import android.content.Context;
import android.widget.Toast;

/**
 * 根据错误类型提示错误信息
 *
 */
public class NetworkErrorLog {

    /**
     * 按错误类型弹出提示，未知类型不处理
     */
    public static void networkErrorOperate(Context context,int error){
        // Only 2, 3, 4 and 6 have messages. Any other code, such as 5, shows nothing.
        switch (error) {
            case 2:
                Toast.makeText(context,"数据解析错误！",Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context,"请您先进行注册！",Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context,"服务器繁忙！",Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(context,"请求参数出错！",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
