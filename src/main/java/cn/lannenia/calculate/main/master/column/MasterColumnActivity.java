/*
 * Hosts the master column list. start() packs a title and a column id into the intent, and
 * onCreate hands every intent extra to a MasterColumnFragment placed in the container. The
 * activity then forwards overlay closing and key-up events to that fragment. When it was opened
 * from a push and is finishing while the main screen is not alive, onDestroy launches
 * MainActivity.
 */
package cn.lannenia.calculate.main.master.column;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.activity.MainActivity;

public class MasterColumnActivity extends BaseActivity {
    private boolean fromPush = false;
    MasterColumnFragment contentFragment;

    /**
     * These extra keys must match the ones MasterColumnFragment reads in onViewCreated. A columnId
     * of -2 makes the fragment show the title as given and request column -1.
     */
    public static void start(Context context, String title, int columnId) {
        Intent intent = new Intent(context, MasterColumnActivity.class);
        intent.putExtra("master_list_type", title);
        intent.putExtra("master_column", columnId);
        context.startActivity(intent);
    }

    @Override
    public void closeOverlays() {
        super.closeOverlays();
        if (contentFragment != null) {
            contentFragment.closeDrawer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_master_column);
        fromPush = getIntent().getBooleanExtra("isIntentFromPush", false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment receives the whole extras bundle as its arguments, so it also sees extras
        // such as "is_show".
        contentFragment = (MasterColumnFragment) Fragment.instantiate(this, MasterColumnFragment.class.getName(), getIntent().getExtras());
        transaction.replace(R.id.contain_layout, contentFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        // Opened from a push and closed (not recreated, as on rotation): return to the main
        // screen if it is not running
        if (fromPush && isFinishing() && !MainApplication.getInstance().isMainActivityAlive()) {
            startActivity(new Intent(mContext, MainActivity.class));
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The fragment's handler is asked first, and the default handling runs only when it
        // returns false.
        return contentFragment != null ? contentFragment.handleKeyUp(keyCode, event) || super.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
    }
}
