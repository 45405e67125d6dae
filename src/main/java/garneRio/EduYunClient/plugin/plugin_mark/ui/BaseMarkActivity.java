/*
 * Base activity for the mark screens that, after BaseActivity's own setup, sets the status bar to
 * colorBlackFirst; subclasses get this by calling super.onCreate.
 */
package garneRio.EduYunClient.plugin.plugin_mark.ui;

import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class BaseMarkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                getResources().getColor(R.color.colorBlackFirst),false);
    }

}
