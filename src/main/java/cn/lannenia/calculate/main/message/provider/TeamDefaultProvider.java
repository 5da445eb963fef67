/*
 * Placeholder provider for row type 0: it inflates its layout but binds nothing, not even the
 * common time, avatar or status views, so the row shows only what the layout file itself contains.
 */
package cn.lannenia.calculate.main.message.provider;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;

import com.chad.library.adapter.base.BaseViewHolder;

public class TeamDefaultProvider extends TeamBaseProvider {
    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_default;
    }

    public TeamDefaultProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        bind(helper, item, position);
    }

    public void bind(BaseViewHolder helper, final MessageTeamItemBean data, int position) {

    }
}
