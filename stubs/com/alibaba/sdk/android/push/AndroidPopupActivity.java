// Stand-in for the Aliyun mobile push SDK (com.alibaba.sdk.android.push): the activity a tapped
// system (vendor channel) notification opens (push.PushPopupActivity extends it). It reads the
// notification from its intent - extras "title", "summary" and "extraMap" (a HashMap<String,
// String>) - and passes it to onSysNoticeOpened; an intent without "extraMap" carries no push.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleNotice(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotice(intent);
    }

    @SuppressWarnings("unchecked")
    private void handleNotice(Intent intent) {
        if (intent == null || !(intent.getSerializableExtra("extraMap") instanceof Map)) {
            return;
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"),
                (Map<String, String>) intent.getSerializableExtra("extraMap"));
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
