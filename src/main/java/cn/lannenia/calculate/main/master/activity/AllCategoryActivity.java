/*
 * Shows the categories read from a bundled JSON asset as a RecyclerView list, one row per
 * category. onCreate binds the toolbar and list, creates an empty CategoryAdapter and only then
 * calls loadCategories, because the delivered result is appended to that adapter. onPostCreate
 * sets the toolbar title from the "master_list_type" extra. When the screen was opened with the
 * "isIntentFromPush" flag and it is closing, MainActivity is started if the application reports it
 * is not alive.
 */
package cn.lannenia.calculate.main.master.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import butterknife.BindView;

import cn.lannenia.base.activity.BaseActivity;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.master.adapter.CategoryAdapter;
import cn.lannenia.calculate.model.bean.master.CategorysBean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AllCategoryActivity extends BaseActivity {
    /**
     * Assigned by AllCategoryActivity_ViewBinding's constructor from the inflated layout.
     */
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recycler_category)
    RecyclerView mRecyclerCategory;
    /**
     * Created in onCreate before loadCategories runs; the load's subscriber appends rows to it.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Read once in onCreate and checked only in onDestroy.
     */
    private boolean isFromPush = false;

    // Reads the category list from the bundled asset and shows it on the main thread
    private void loadCategories() {
        // There is no subscribeOn, so the asset is read synchronously on the thread that
        // subscribes (here the one running onCreate); only delivery of the result is posted
        // through observeOn.
        Observable.create(new Observable.OnSubscribe<CategorysBean>() {
            @Override
            public void call(Subscriber<? super CategorysBean> subscriber) {
                // Only IOException is caught. In that case nothing is emitted and the list stays
                // empty. The asset stream is closed either way.
                try (InputStream inputStream = getResources().getAssets().open("more.txt")) {
                    Gson gson = new Gson();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    // Gson maps the whole JSON document onto a CategorysBean, whose getData list
                    // supplies the rows.
                    CategorysBean bean = gson.fromJson(inputStreamReader, CategorysBean.class);
                    subscriber.onNext(bean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CategorysBean>() {
            @Override
            public void call(CategorysBean bean) {
                // addData appends to the adapter's list, so each emission adds rows rather than
                // replacing them.
                categoryAdapter.addData(bean.getData());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category);
        setSupportActionBar(mToolbar);
        // A missing extra counts as false, so no MainActivity is started on close.
        isFromPush = getIntent().getBooleanExtra("isIntentFromPush", false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passing null data makes the adapter start with no rows until loadCategories delivers
        // them.
        categoryAdapter = new CategoryAdapter(R.layout.layout_item_category, null);
        mRecyclerCategory.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerCategory.setAdapter(categoryAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.recycler_divider_height_4_e0e0e0);
        // If the drawable cannot be resolved, the decoration keeps its default divider.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable);
        }
        mRecyclerCategory.addItemDecoration(itemDecoration);
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // The check runs before super.onDestroy, while the activity context can still start
        // MainActivity. A screen recreated (as on rotation) is not closing and starts nothing.
        if (isFromPush && isFinishing() && !MainApplication.getInstance().isMainActivityAlive()) {
            startActivity(new Intent(context, MainActivity.class));
        }
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives a null title.
        String title = intent.getStringExtra("master_list_type");
        mToolbar.setTitle(title);
    }
}
