/*
 * Checks ScrollHisView, which shows ScrollBean records one at a time in a ViewFlipper and moves on
 * every three seconds of main-looper time. The master's name is coloured in the theme colour and
 * the create time is shown as a relative label. Each flip is reported as a "view" event and each
 * tap on the flipper as a "click" event to PeacockManager. A BoolHolder posted on EventBus pauses
 * (false) or resumes (true) the flipping. The helpers read the flipper's current child and the
 * last event that PeacockManager has kept in memory.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.BoolHolder;
import cn.lannenia.calculate.model.bean.master.ScrollBean;
import cn.lannenia.common.statistics.StatisticsConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrollHisViewTest {

    private Activity activity;
    private ScrollHisView view;
    /**
     * getInstance returns one shared object whatever dir is passed, so this is the same instance
     * the view reports to.
     */
    private PeacockManager sdk;

    @Before
    public void setUp() {
        AppState.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = PeacockManager.getInstance(activity, StatisticsConfig.exitPageDir);
        view = new ScrollHisView(activity);
        activity.setContentView(view);
    }

    private static ScrollBean bean(int id, String master, String text) {
        ScrollBean bean = new ScrollBean();
        bean.setId(id);
        bean.setMaster_name(master);
        bean.setText(text);
        // Five minutes in the past, so the relative time label reads "5分钟前".
        bean.setCreate_time(System.currentTimeMillis() - 5 * 60 * 1000L);
        return bean;
    }

    private View shownItem() {
        return ((ViewFlipper) view.findViewById(R.id.view_flipper)).getCurrentView();
    }

    private String shownText() {
        return ((TextView) shownItem().findViewById(R.id.tv_content)).getText().toString();
    }

    private static void wait3s() {
        // Moving the main looper's clock 3 seconds fires the flip timer exactly once.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
    }

    private ADEventBean lastEvent() {
        // getAdEvents returns a copy, so reading it does not change what later calls see.
        List<ADEventBean> events = sdk.getAdEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void itFlipsThroughTheRecordsEveryThreeSecondsAndReportsThem() {
        view.setDataToView(Arrays.asList(bean(11, "张大师", "李女士向张大师求测了八字"),
                bean(12, "王大师", "赵先生预约了王大师"), bean(13, "", "陈女士下了订单")));
        final List<ScrollBean> clicked = new ArrayList<>();
        view.setOnclickItemListener(new ScrollHisView.ItemClickListener() {
            @Override
            public void onItemClick(View v, ScrollBean scrollBean) {
                clicked.add(scrollBean);
            }
        });

        Spanned first = (Spanned) ((TextView) shownItem().findViewById(R.id.tv_content)).getText();
        ForegroundColorSpan span = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        // "李女士向" is four characters, so the coloured master name "张大师" spans [4, 7).
        assertEquals(4, first.getSpanStart(span));
        assertEquals(7, first.getSpanEnd(span));
        assertEquals(ContextCompat.getColor(activity, R.color.color_theme), span.getForegroundColor());
        assertEquals("5分钟前", ((TextView) shownItem().findViewById(R.id.tv_time)).getText().toString());

        wait3s();
        assertEquals("赵先生预约了王大师", shownText());
        // The flip to the second record is reported with that record's id, 12. The last part of
        // pos is the one-based index of the shown record, so the second of three gives "-2.2.2".
        assertEquals("view", lastEvent().type);
        assertEquals(12, lastEvent().c_id);
        assertEquals("-2.2.2", lastEvent().pos);

        // A tap on the flipper passes the record being shown, not the first one, to the listener,
        // and reports it with the same pos as its view event.
        view.findViewById(R.id.view_flipper).performClick();
        assertEquals(12, clicked.get(0).getId());
        assertEquals("click", lastEvent().type);
        assertEquals("-2.2.2", lastEvent().pos);

        // Hidden (BoolHolder false) it stays; shown again it goes on, past the last back to the first.
        EventBus.getDefault().post(new BoolHolder(false));
        // While hidden, three seconds pass without a flip, so the second record is still shown.
        wait3s();
        assertEquals("赵先生预约了王大师", shownText());
        EventBus.getDefault().post(new BoolHolder(true));
        wait3s();
        // Resumed, the next flip goes from index 2 to the third record.
        assertEquals("陈女士下了订单", shownText());
        wait3s();
        // From the last record the flipper wraps to the first, and the view event's pos drops back
        // to "-2.2.1".
        assertEquals("李女士向张大师求测了八字", shownText());
        assertEquals("-2.2.1", lastEvent().pos);
    }

    @Test
    public void aSingleRecordStaysInPlace() {
        // A single record never flips, so after 3 s it is still shown.
        view.setDataToView(Arrays.asList(bean(21, "张大师", "李女士向张大师求测了八字")));
        wait3s();
        assertEquals("李女士向张大师求测了八字", shownText());
        // No event at all: nothing is reported for a record that no flip moves to, not even the
        // first one on setDataToView.
        assertEquals(0, sdk.getAdEvents().size());
    }

    @Test
    public void recordsSetWhileHiddenFlipOnceShown() {
        // Hidden before any data arrives; data set in that state must still start flipping once
        // the view is shown again.
        EventBus.getDefault().post(new BoolHolder(false));
        view.setDataToView(Arrays.asList(bean(31, "", "周女士求测了姓名"), bean(32, "", "吴先生求测了风水")));
        EventBus.getDefault().post(new BoolHolder(true));
        wait3s();
        assertEquals("吴先生求测了风水", shownText());
    }
}
