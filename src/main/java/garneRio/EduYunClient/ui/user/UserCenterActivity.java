/*
 * Hosts one HomeUserCenterFragment in user_content, with translucent status and navigation bars on
 * API 19 and up and setLightStatusBar(true) on API 23 and up. After recreation the fragment
 * already held by the manager under its class-name tag is reused. Otherwise a new one is created
 * with isLoginUser set to false. Activity results are passed on to that fragment.
 */
package garneRio.EduYunClient.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.home.HomeUserCenterFragment;

/**
 * 用户中心
 */

public class UserCenterActivity extends BaseActivity {
    HomeUserCenterFragment userCenterFragment;
    FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4全透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(true);
            }
        }
        fragmentManager=getSupportFragmentManager();
        // After recreation the manager may already hold the fragment under this tag; reusing it
        // keeps a second copy from being added.
        Fragment restored=fragmentManager.findFragmentByTag(HomeUserCenterFragment.class.getName());
        if (restored instanceof HomeUserCenterFragment) {
            userCenterFragment=(HomeUserCenterFragment) restored;
        } else {
            userCenterFragment=new HomeUserCenterFragment();
            Bundle bundle=new Bundle();
            // Set only on a freshly created fragment; a restored one keeps the arguments it was
            // saved with.
            bundle.putBoolean("isLoginUser",false);
            userCenterFragment.setArguments(bundle);
        }
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        // Adding only when not yet attached avoids a duplicate, and show() then makes it visible
        // in either case.
        if (!userCenterFragment.isAdded()) {
            transaction.add(R.id.user_content,userCenterFragment,HomeUserCenterFragment.class.getName());
        }
        transaction.show(userCenterFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment onCreate restored or created is forwarded to, even if the manager holds others.
        List<Fragment> fragmentList=fragmentManager.getFragments();
        for (Fragment fragment:fragmentList){
            if (fragment.equals(userCenterFragment)){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
