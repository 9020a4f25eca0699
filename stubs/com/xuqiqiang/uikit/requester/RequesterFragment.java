// Stand-in for the com.xuqiqiang.uikit UI kit (not served by any registry): a headless fragment that
// starts activities for a result and asks for permissions on behalf of the requesters.
package com.xuqiqiang.uikit.requester;

import android.content.Intent;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class RequesterFragment extends Fragment {
    private static final String TAG = "uikit.requester";

    private final SparseArray<ResultCallback> mResultCallbacks = new SparseArray<>();
    private final SparseArray<PermissionCallback> mPermissionCallbacks = new SparseArray<>();
    private int mNextRequestCode = 1;

    static RequesterFragment get(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequesterFragment fragment = (RequesterFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequesterFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    void startForResult(Intent intent, ResultCallback callback) {
        int requestCode = mNextRequestCode++ & 0xffff;
        mResultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    void requestPermissionsFor(String[] permissions, PermissionCallback callback) {
        int requestCode = mNextRequestCode++ & 0xffff;
        mPermissionCallbacks.put(requestCode, callback);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback callback = mResultCallbacks.get(requestCode);
        if (callback != null) {
            mResultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionCallback callback = mPermissionCallbacks.get(requestCode);
        if (callback != null) {
            mPermissionCallbacks.remove(requestCode);
            callback.onResult(permissions, grantResults);
        }
    }

    interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    interface PermissionCallback {
        void onResult(String[] permissions, int[] grantResults);
    }
}
