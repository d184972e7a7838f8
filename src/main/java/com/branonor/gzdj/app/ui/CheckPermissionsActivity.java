/*
 * Base for screens that need location. On each onResume, while checking is enabled, it collects
 * whichever of the two location permissions are not yet granted and requests only those. If any
 * result is a refusal, checking stops and a non-cancellable dialog offers two choices: leave the
 * screen or open the app's system settings. Choosing settings turns checking back on, so when the
 * user returns, whatever is still missing is requested again.
 */
package com.branonor.gzdj.app.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that needs the location permission: each time it comes to the front it asks for what
 * is missing, and when the user refuses it explains and offers the app's settings or leaving.
 */
public abstract class CheckPermissionsActivity extends BaseActivity {
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Turned off after a refusal, so onResume, which runs again once the permission prompt closes,
     * does not ask in a loop; only the settings button turns it back on.
     */
    private boolean mNeedCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedCheck) {
            List<String> missing = new ArrayList<>();
            for (String permission : NEEDED_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                // Requests only the missing permissions; when both are already granted, no request
                // is made and onRequestPermissionsResult is not reached.
                ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]),
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are left alone, so a subclass can use its own codes.
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // One refusal is enough to show the dialog; an empty grantResults shows no dialog and
        // leaves checking on.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mNeedCheck = false;
                showMissingPermissionDialog();
                return;
            }
        }
    }

    private void showMissingPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少定位权限，请在设置中打开所需权限。")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the screen. The dialog cannot be cancelled, so one of the two
                        // buttons must be chosen.
                        finish();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Turned back on before leaving, so the onResume that follows the return
                        // from settings checks again.
                        mNeedCheck = true;
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + getPackageName())));
                    }
                })
                .show();
    }
}
