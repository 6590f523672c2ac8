/*
 * Launch activity that, on Android M and later, asks at runtime for whichever of four permissions
 * (phone state, external storage write, fine and coarse location) are not yet granted, then hands
 * off to MainActivity and finishes itself. onCreate stores the instance in the static activity
 * field before branching, because the static showActivity reads that field to start MainActivity
 * and to finish. Grant and denial take the same exit, so the permission outcome never blocks the
 * launch.
 */
package com.lanveza.ersansansdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class JudgeInternActivity extends Activity {
    /**
     * Assigned in onCreate and read by showActivity; it must be non-null before showActivity runs.
     */
    public static JudgeInternActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before either branch, since every branch ends in showActivity, which
        // dereferences this field.
        activity = this;
        // M and above take the permission path. Lower levels go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            showActivity();
        }
    }

    private void checkAndRequestPermission() {
        // Holds only the permissions still missing, so an empty list means there is nothing to ask
        // for.
        List<String> lackedPermission = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // With nothing missing, the launch continues at once and no system dialog is shown.
        if (lackedPermission.size() == 0) {
            showActivity();
        } else {
            // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()];//将List转为数组
            lackedPermission.toArray(requestPermissions);
            // 0x400 is the request code that onRequestPermissionsResult compares against.
            ActivityCompat.requestPermissions(this, requestPermissions, 0x400);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both branches call showActivity, so a denial, or a result for any other request code,
        // still moves on to MainActivity.
        if (0x400 == requestCode && hasAllPermissionsGranted(grantResults)) {
            showActivity();
        } else {
            //权限申请失败回调
            showActivity();
        }
    }

    /**
     * @return true-权限申请通过，false-权限申请不通过
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // A single denied entry returns false; an empty result array skips the loop and yields
        // true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    public static void showActivity() {
        // Posted with zero delay on a Handler for the calling thread's looper, so the switch runs
        // after the current callback returns instead of inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                // Finishing after starting MainActivity removes this activity from the back stack,
                // so Back does not return here.
                activity.finish();
            }
        }, 0);
    }
}
