/*
 * Drives a BaseQuickAdapter whose load-more footer is a RefreshFooterLoadMoreView through its
 * loading, failed and ended states. After each step it checks which footer children are visible
 * and how many times the load-more listener has fired. footer() lays the list out at a fixed size
 * and reads a view from the last attached row, which is the footer. The test and the anonymous
 * listener share the requests counter.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RefreshFooterLoadMoreViewTest {

    /**
     * Assigned inside the test and read by footer(), so footer() may only be called after the test
     * has built the list.
     */
    private RecyclerView list;
    /**
     * Counts onLoadMoreRequested calls; JUnit makes a new test instance per test, so it starts at
     * 0.
     */
    private int requests;

    @Before
    public void setUp() {
        AppState.fresh();
    }

    private View footer(int id) {
        // Runs the main-looper work the adapter has posted, so the following layout sees the
        // footer's latest state.
        ShadowLooper.idleMainLooper();
        // An exact 320x470 pass makes the RecyclerView attach its rows; without layout it has no
        // children and getChildAt would fail. Three one-line items plus the footer fit in 470, so
        // the footer is attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        // The footer is the adapter's last row, so it is the last attached child while every row
        // fits on screen.
        return list.getChildAt(list.getChildCount() - 1).findViewById(id);
    }

    @Test
    public void theFooterShowsLoadingThenItsFailAndEndView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        adapter.setLoadMoreView(new RefreshFooterLoadMoreView());
        list.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requests++;
            }
        }, list);

        // The first layout binds the footer, and that bind already fires one load-more request, so
        // requests is 1 with no scrolling.
        assertEquals(View.VISIBLE, footer(R.id.iv_head).getVisibility());
        assertEquals(View.GONE, footer(R.id.view_fail).getVisibility());
        assertEquals(1, requests);

        // A failed load swaps the spinner (iv_head) for the fail view without firing a new
        // request.
        adapter.loadMoreFail();
        assertEquals(View.GONE, footer(R.id.iv_head).getVisibility());
        assertEquals(View.VISIBLE, footer(R.id.view_fail).getVisibility());
        // A tap on the failed footer asks again.
        list.getChildAt(list.getChildCount() - 1).performClick();
        // The click puts the footer back to loading and fires the listener again, taking requests
        // from 1 to 2.
        assertEquals(View.VISIBLE, footer(R.id.iv_head).getVisibility());
        assertEquals(2, requests);

        // The end state also shows view_fail with iv_head hidden, so on this footer end and fail
        // look the same. The count stays at 2, so ending fires no request.
        adapter.loadMoreEnd();
        assertEquals(View.GONE, footer(R.id.iv_head).getVisibility());
        assertEquals(View.VISIBLE, footer(R.id.view_fail).getVisibility());
        assertEquals(2, requests);
    }
}
