/*
 * An empty subclass that runs WBShareCallBackActivity's inherited behaviour under this package.
 */
package com.tallario;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
