/*
 * Checks the row adapter behind dialog.listView. showList and showListWithTitle fill it, mark the
 * selected row with the imageview_ok check, and pass clicks on to the given OnItemClickListener,
 * which records positions. Each row is built straight from the adapter, so every check sees a
 * newly made view.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListDialogTest {

    private ListDialog dialog;
    private final List<Integer> clicked = new ArrayList<>();
    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clicked.add(position);
        }
    };

    @Before
    public void setUp() {
        AppState.fresh();
        dialog = new ListDialog(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private View row(int position) {
        ListView list = dialog.listView;
        // A null convertView makes the adapter build a new row for the position instead of reusing
        // one.
        return list.getAdapter().getView(position, null, list);
    }

    private void click(int position) {
        // The position is also passed as the row id; the listener only records the position.
        dialog.listView.performItemClick(row(position), position, position);
    }

    @Test
    public void itChecksTheSelectedRowAndReportsTheRowClicked() {
        dialog.showList(new String[]{"男", "女"}, listener, 1);
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertEquals(2, dialog.listView.getAdapter().getCount());
        assertEquals("女", ((TextView) row(1).findViewById(R.id.textView_0)).getText().toString());
        // The third argument to showList is the selected index, so row 1 shows the check and row 0
        // hides it.
        assertEquals(View.GONE, row(0).findViewById(R.id.imageview_ok).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageview_ok).getVisibility());
        click(0);
        assertEquals("[0]", clicked.toString());
    }

    @Test
    public void aTitleComesFirstAndCountsInThePositions() {
        dialog.showListWithTitle(new String[]{"男", "女"}, listener, 0, "性别");
        dialog.show();
        ShadowLooper.idleMainLooper();

        // The title takes position 0 as a plain TextView row and shifts the items by one. Selected
        // index 0 therefore checks row 1, and a click on the second item reports 2, not 1.
        assertEquals(3, dialog.listView.getAdapter().getCount());
        assertEquals("性别", ((TextView) row(0)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.imageview_ok).getVisibility());
        click(2);
        assertEquals("[2]", clicked.toString());

        // Showing with a title a second time must not add another title row, so the count stays 3.
        dialog.dismiss(); // shown again, it keeps one title
        dialog.showListWithTitle(new String[]{"男", "女"}, listener, 1, "性别");
        dialog.show();
        assertEquals(3, dialog.listView.getAdapter().getCount());
    }
}
