/*
 * Checks runtime permissions and asks only for the ones not yet granted. The Activity must pass
 * its onRequestPermissionsResult call on to this class for the stored callback to fire. Only an
 * answer carrying REQUEST_CODE reaches that callback, which is then cleared so it fires once.
 */
package cn.melberix.codearena;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查每个权限，缺少的向用户申请，结果交给 {@link IPermissionsResult}
 */
public class PermissionsUtils {
    private static final int REQUEST_CODE = 1001;
    private static PermissionsUtils instance;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (instance == null) {
            instance = new PermissionsUtils();
        }
        return instance;
    }

    public void chekPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, passPermissons fires at once and no system dialog is shown.
        if (missing.isEmpty()) {
            permissionsResult.passPermissons();
        } else {
            context.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mPermissionsResult == null) {
            return;
        }
        IPermissionsResult result = mPermissionsResult;
        mPermissionsResult = null;
        // One denial decides the outcome: for example, results [granted, denied] call
        // forbitPermissons once and stop.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result.forbitPermissons();
                return;
            }
        }
        // An empty result array, which Android delivers when the request was interrupted, counts
        // as refused.
        if (grantResults.length > 0) {
            result.passPermissons();
        } else {
            result.forbitPermissons();
        }
    }

    public interface IPermissionsResult {
        void passPermissons();

        void forbitPermissons();
    }
}
