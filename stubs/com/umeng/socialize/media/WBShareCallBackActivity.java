// Stand-in for the Umeng share SDK (com.umeng.socialize): the activity the Weibo client returns
// to after a share. Without a Weibo client there is no result to read, so it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
