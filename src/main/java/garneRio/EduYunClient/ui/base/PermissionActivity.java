/*
 * Base activity that checks a fixed set of required permissions each time it starts and asks for
 * any that are missing. It records the outcome in two protected flags that subclasses can read
 * before running logic that needs those permissions. onStart collects the missing permissions into
 * tempPermissions and makes one request. onRequestPermissionsResult handles only that request
 * code. It either marks everything granted or, at the first required permission that was denied,
 * exits the process or opens the app settings screen and finishes.
 */
package garneRio.EduYunClient.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.PermissionUtils;

/**
 * 权限校验基类
 */
public abstract class PermissionActivity extends FragmentActivity{

    /**
     * 必须的权限
     */
    private final static Set<String> MUST_PERMISSIONS = new HashSet<>();
    static{
        // These are the two permissions checked. A permission added here is both requested in
        // onStart and enforced in onRequestPermissionsResult.
        MUST_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MUST_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
    }
    /**
     * Request code that ties the result callback to the request made in onStart. Results that
     * arrive with any other code are ignored here.
     */
    private final static int REQUEST_PERMISSIONS_RESULT = 0x101;
    /**
     * Reused buffer of the permissions found missing in the current onStart. It is cleared before
     * each check, so permissions from an earlier start are not requested again.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    /**
     * 申请权限时有没有同意申请权限，注：此选项每次开启新的 activity 权限申请时都会重新置为true
     */
    protected boolean mSuperRequestPermissions = false;
    /**
     * 是否已经允许了必须的权限，用于确认：没有获得所需的权限，不允许调用下边的逻辑代码
     */
    protected boolean mSuperPermissionsGranted = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission prompts exist only from Android 6.0 (API 23); below that the
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            for (String permission : MUST_PERMISSIONS) {
                if (!PermissionUtils.checkPermission(this, permission)) {
                    tempPermissions.add(permission);
                }
            }
            // Request only when something is missing; if all are already held,
            // they are marked as granted below.
            if (tempPermissions.size() > 0) {
                mSuperRequestPermissions = true;
                ActivityCompat.requestPermissions(this,  tempPermissions.toArray(new String[tempPermissions.size()]), REQUEST_PERMISSIONS_RESULT);
                return;
            }
        }
        // Reached below API 23 or when nothing is missing. While a request is pending, this flag
        // keeps its earlier value until the result arrives.
        mSuperPermissionsGranted = true;
    }

    /**
     * 必须的权限被拒绝时，退出进程或跳转到设置界面
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_RESULT) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                // Only the first denied required permission is acted on. The method returns right
                // after it, so later entries are not examined.
                if (MUST_PERMISSIONS.contains(permission) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // shouldShowRequestPermissionRationale is true when the user denied without
                    // choosing never ask again, and then the process is ended. Otherwise the
                    // system would not show the prompt again, so a message is shown and the
                    // settings screen is opened.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        System.exit(0);
                    } else {
                        HostImpl.getHostInterface(this).showMessage("世纪守护必须授予相关权限才能正常运行!");
                        startAppSetting();
                    }
                    mSuperPermissionsGranted = false;
                    return;
                }
            }
            // Both flags change only when every returned required permission was granted. Clearing
            // mSuperRequestPermissions marks the request as finished.
            mSuperRequestPermissions = false;
            mSuperPermissionsGranted = true;
        }
    }

    /**
     * 跳转到当前应用的设置界面
     */
    public void startAppSetting() {
        PermissionUtils.startAppSetting(this);
        // The activity finishes after opening settings, so it does not stay in the back stack
        // behind the settings page.
        finish();
    }
}
