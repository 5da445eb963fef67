/*
 * Shows a single-choice list dialog. The constructor inflates the content view and list once. Each
 * showList or showListWithTitle call copies the strings into items, records the selected index and
 * optionally adds a centered title header. An inner adapter then renders each row with a check
 * mark only on the selected index. Those calls do not show the dialog; the caller still calls
 * show(). The adapter is created on the first call and only notified afterwards.
 */
package cn.lannenia.calculate.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;

import java.util.ArrayList;

public class ListDialog extends Dialog {

    private Context context;
    private View contentView;
    /**
     * Replaced by a new list on every show call. The adapter reads this field each time, so it
     * always sees the current list.
     */
    public ArrayList<String> items = new ArrayList<String>();
    private LayoutInflater inflater;
    public ListView listView;
    private ItemAdapter adapter;
    /**
     * Row index whose check icon is visible. It is not range-checked, so -1 or a value past the
     * end shows no check.
     */
    public int selectedIndex = 0;
    private TextView titleView;

    public ListDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.list_dialog_main, null);
        listView = (ListView)contentView.findViewById(R.id.listView);
    }

    public void showList(String[] texts, AdapterView.OnItemClickListener listener, int selected) {
        // An empty title means no header is added.
        showListWithTitle(texts, listener, selected, "");
    }

    /**
     * texts must not be null. Its items are copied into a new list, which the adapter reads.
     */
    public void showListWithTitle(String[] texts, AdapterView.OnItemClickListener listener, int selected, String title) {
        // A fresh list, not a cleared one. The adapter looks up the field on every call, so
        // replacing it is enough.
        items = new ArrayList<String>();
        selectedIndex = selected;
        for(int k=0; k<texts.length; k++) {
            items.add(texts[k]);
        }

        // A title from an earlier show is taken off first, so at most one header is shown.
        listView.removeHeaderView(titleView);
        if(!TextUtils.isEmpty(title)) {
            LinearLayout parent = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setHeight(CommonUtil.dp2px(context,42.0F));
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(context.getResources().getColor(R.color.color_999999));
            parent.setBackgroundColor(Color.WHITE);
            listView.addHeaderView(textView);
            // Kept so the next call can remove this header before adding another.
            titleView = textView;
        }

        // The adapter is set once. Later calls only notify it, so the list keeps its adapter and
        // header handling.
        if(adapter == null) {
            adapter = new ItemAdapter();
            listView.setAdapter(adapter);
        } else {
            // With a header present, ListView reports header-inclusive positions to the item click
            // listener, so item k arrives as k + 1.
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(listener);

        // Sets the same view each call; the layout is never re-inflated.
        setContentView(contentView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view handled cancels the dialog. cancel also runs a registered cancel
        // listener before dismissing.
        cancel();
        return super.onTouchEvent(event);
    }

    class ItemHolder {
        TextView title;
        ImageView check;
    }

    class ItemAdapter extends BaseAdapter {
        LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemHolder holder;
            // Rows are reused through the holder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            inflater = LayoutInflater.from(context);
            if (view == null) {
                view = inflater.inflate(R.layout.list_dialog_setting, null);
                holder = new ItemHolder();

                holder.title = (TextView) view.findViewById(R.id.textView_0);
                holder.check = (ImageView) view.findViewById(R.id.imageview_ok);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            holder.title.setText(items.get(i));
            holder.check.setVisibility(selectedIndex==i?View.VISIBLE:View.GONE);
            return view;
        }
    }
}
