// Stand-in for the Umeng push Huawei channel (HuaWeiRegister): this is no Huawei device, so no channel is opened.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
