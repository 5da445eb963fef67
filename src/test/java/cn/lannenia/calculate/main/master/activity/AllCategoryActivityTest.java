/*
 * Opens AllCategoryActivity with a title extra and checks the two-level grid it builds: an outer
 * list of categories, each holding an inner list of column cells. No server is started, so the
 * categories come from local data. Tapping a cell is expected to open MasterColumnActivity with
 * that cell's column id and title.
 */
package cn.lannenia.calculate.main.master.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllCategoryActivityTest {

    @Before
    public void setUp() {
        AppState.fresh();
    }

    /**
     * Idles the main looper and then re-measures and lays out the view at its current bounds, so
     * RecyclerView binds holders that findViewHolderForAdapterPosition can return.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void theAssetsCategoriesAreListedAndACellOpensItsMasterList() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AllCategoryActivity.class)
                .putExtra("master_list_type", "全部分类");
        AllCategoryActivity activity = Robolectric.buildActivity(AllCategoryActivity.class, start).setup().visible().get();
        RecyclerView categories = activity.findViewById(R.id.recycler_category);
        layout(categories);

        assertEquals("全部分类", activity.mToolbar.getTitle().toString());
        // The category data holds two categories; the second is at adapter position 1.
        assertEquals(2, categories.getAdapter().getItemCount());
        View second = categories.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("占卜", ((TextView) second.findViewById(R.id.tv_category_title)).getText().toString());
        RecyclerView cells = second.findViewById(R.id.recycler_column);
        // The inner list is laid out separately because the outer layout does not bind the holders
        // of the nested RecyclerView.
        layout(cells);
        View cell = cells.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("塔罗占卜", ((TextView) cell.findViewById(R.id.tv_content)).getText().toString());

        cell.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterColumnActivity.class.getName(), next.getComponent().getClassName());
        // The first cell of the second category carries column id 3 and passes its own text as
        // master_list_type.
        assertEquals(3, next.getIntExtra("master_column", 0));
        assertEquals("塔罗占卜", next.getStringExtra("master_list_type"));
    }
}
