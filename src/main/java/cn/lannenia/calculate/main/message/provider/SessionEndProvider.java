/*
 * Renders the session-ended marker as view type 8 in a team message list, using the session-end
 * layout. Binding only decides whether the time header is shown and fills it through formatTime;
 * everything else in the row comes from the layout.
 */
package cn.lannenia.calculate.main.message.provider;

import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 会话结束类型
 */

public class SessionEndProvider extends TeamBaseProvider {

    public SessionEndProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 8;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_master_session_end;
    }

    public void bindSessionEnd(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        TextView timeTextView = helper.getView(R.id.tv_post_time);
        // Items without showTime set the time view to GONE, so it takes no space.
        if (item.showTime) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(formatTime(item.createTime));
        } else {
            timeTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean data, int position) {
        bindSessionEnd(helper, data, position);
    }
}
