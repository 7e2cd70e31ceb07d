/*
 * The contract a share backend implements: share requests, plus activity-result and destroy
 * lifecycle hooks.
 */
package cn.melberix.android.share.interfaces;

import android.content.Intent;

public interface Ishare {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void onShare(IshareInfo shareInfo, IshareResult result);
}
