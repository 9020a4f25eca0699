// Stand-in for the com.umeng.socialize share service (not served by any registry): plain base of the WeChat callback activity; it handles nothing itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
