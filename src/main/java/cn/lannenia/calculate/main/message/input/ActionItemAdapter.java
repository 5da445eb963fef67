/*
 * Supplies one page of action cells to a grid. Each cell is inflated from a shared layout and
 * filled with the action's icon and title. ActionPagerAdapter creates one instance per page and
 * passes it a sublist of the full action list.
 */
package cn.lannenia.calculate.main.message.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.action.BaseAction;

import java.util.List;

public class ActionItemAdapter extends BaseAdapter {
    private Context context;
    private List<BaseAction> items;

    public ActionItemAdapter(Context context, List<BaseAction> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled view is offered, so the grid can reuse
        // cells. Because the parent is null, the layout's root layout params are not applied.
        if(convertView == null){
             convertView = LayoutInflater.from(context).inflate(R.layout.message_actions_item_layout,null);
        }
        BaseAction baseAction = items.get(position);
        ImageView imageView = convertView.findViewById(R.id.imageView);
        // The icon is set as the background, not as the image source, so it is stretched to the
        // view's size.
        imageView.setBackgroundResource(baseAction.getIconRes());
        TextView textView = convertView.findViewById(R.id.textView);
        // getTitleRes supplies a string resource id, which is turned into text through the
        // context.
        textView.setText(context.getString(baseAction.getTitleRes()));
        return convertView;
    }
}
