package com.tbruyelle.rxpermissions;

/*
 * Stand-in for RxPermissions 0.9 (com.tbruyelle.rxpermissions), which no registry here serves.
 * Asks for runtime permissions for real: checks them with ContextCompat and, when some are missing,
 * asks through a headless support fragment (FragmentActivity) or ActivityCompat, and answers once
 * with true when all of them are granted.
 */

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsFragment";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits once, then completes: true when every permission is granted (asking for the missing
     * ones first), false otherwise.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (allGranted(permissions)) {
                    deliver(subscriber, true);
                    return;
                }
                // The library counts every permission as granted below M and emits true; this stub
                // checks each one with ContextCompat first, so a permission the system reports
                // missing gives false here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Before M permissions are granted at install; a missing one stays missing.
                    deliver(subscriber, false);
                    return;
                }
                // The library asks through its own fragment on any Activity and emits the user's
                // answer; this stub waits for that answer only on a FragmentActivity, and a plain
                // Activity gets false at once, whatever the user then chooses.
                if (activity instanceof FragmentActivity) {
                    PermissionsFragment fragment = getFragment((FragmentActivity) activity);
                    fragment.ask(permissions, new ResultListener() {
                        @Override
                        public void onResult(boolean granted) {
                            deliver(subscriber, granted);
                        }
                    });
                } else {
                    // A plain Activity gets the answer itself; this call reports the state now.
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                    deliver(subscriber, false);
                }
            }
        });
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void deliver(Subscriber<? super Boolean> subscriber, boolean granted) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(granted);
            subscriber.onCompleted();
        }
    }

    private static PermissionsFragment getFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    interface ResultListener {
        void onResult(boolean granted);
    }

    /**
     * Headless fragment that asks for permissions and receives the answers.
     */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<ResultListener> pending = new SparseArray<>();
        private int nextCode = 0;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        void ask(String[] permissions, ResultListener listener) {
            int code = (nextCode++ % 250) + 1;
            pending.put(code, listener);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ResultListener listener = pending.get(requestCode);
            if (listener == null) {
                return;
            }
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            listener.onResult(granted);
        }
    }
}
