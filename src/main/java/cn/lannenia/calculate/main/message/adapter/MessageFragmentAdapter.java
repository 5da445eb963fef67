/*
 * Binds the rows of the message-centre list. Each ContentBean fills an icon, an unread badge, a
 * title, content, an optional styled sub-title label and a relative timestamp. convert() passes
 * the work to bindContent(), which calls formatTime() for the time text.
 */
package cn.lannenia.calculate.main.message.adapter;

import android.text.TextUtils;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.message.MessageCenterBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.view.CustomCircleView;
import cn.lannenia.common.image.ETNetImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageFragmentAdapter extends BaseQuickAdapter<MessageCenterBean.ContentBean, BaseViewHolder> {
    public MessageFragmentAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageCenterBean.ContentBean item) {
        bindContent(helper, item);
    }

    protected void bindContent(BaseViewHolder view, MessageCenterBean.ContentBean bean) {
        ETNetImageView iv_icon = view.getView(R.id.iv_icon);
        iv_icon.loadImage(bean.getImage(), R.drawable.img_load_holder, R.drawable.img_error_holder);
        CustomCircleView circleView = view.getView(R.id.circleView);
        // A positive unread count shows the badge with its number. Otherwise the badge is shown,
        // as a plain dot, only when read_tag is 0.
        if (bean.getUnreadNum() > 0) {
            circleView.setVisibility(View.VISIBLE);
            circleView.setNum(bean.getUnreadNum());
        } else {
            circleView.setNum(0);
            circleView.setVisibility(bean.getRead_tag() == 0 ? View.VISIBLE : View.GONE);
        }
        // A null or empty title or content is shown as an empty string.
        view.setText(R.id.tv_title, TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        view.setText(R.id.tv_content, TextUtils.isEmpty(bean.getContent()) ? "" : bean.getContent());
        // A sub-title in the form "style:text" sets both the label style and the text. For
        // example, "2:Hot" gives style 2 and text "Hot", and "1:a:b" keeps only "a". With no
        // colon, the whole string is shown with style 0. If the part before the colon is not a
        // number, the exception is printed and the whole string is shown with style 0. "3:" sets
        // style 3, then the missing second part throws, so the text stays "3:".
        if (!TextUtils.isEmpty(bean.getSub_title())) {
            String content = bean.getSub_title();
            int style = 0;
            try {
                if (bean.getSub_title().contains(":")) {
                    style = Integer.parseInt(bean.getSub_title().split(":")[0]);
                    content = bean.getSub_title().split(":")[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setVisible(R.id.tv_sub, true);
            view.setText(R.id.tv_sub, TextUtils.isEmpty(content) ? "" : content);
            CommonUtil.setLabelStyle(view.getView(R.id.tv_sub), style);
        } else {
            view.setVisible(R.id.tv_sub, false);
        }
        view.setText(R.id.tv_time, formatTime(bean.getCreate_time()));
    }

    /**
     * Turns a millisecond timestamp into a label in the default time zone. Today gives HH:mm,
     * yesterday gives the yesterday string resource, an earlier day this year gives MM月dd日, and
     * any other day gives yyyy年MM月dd日.
     */
    private String formatTime(long time) {
        int[] nowTime = new int[3];
        int[] yesterdayTime = new int[3];
        int[] createTime = new int[3];
        String timeStr = "";
        SimpleDateFormat sdf = null;
        Calendar calendar = Calendar.getInstance();
        nowTime[0] = calendar.get(Calendar.YEAR);
        nowTime[1] = calendar.get(Calendar.MONTH);
        nowTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        // Stepping back one day rolls the month and year over as well. So on the first day of a
        // year, yesterday's year, month and day all differ from today's.
        calendar.add(Calendar.DATE, -1);
        yesterdayTime[0] = calendar.get(Calendar.YEAR);
        yesterdayTime[1] = calendar.get(Calendar.MONTH);
        yesterdayTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(time);
        createTime[0] = calendar.get(Calendar.YEAR);
        createTime[1] = calendar.get(Calendar.MONTH);
        createTime[2] = calendar.get(Calendar.DAY_OF_MONTH);
        if (nowTime[0] == createTime[0] && nowTime[1] == createTime[1] && nowTime[2] == createTime[2]) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if ((yesterdayTime[0] == createTime[0] && yesterdayTime[1] == createTime[1] && yesterdayTime[2] == createTime[2])) {
            timeStr = mContext.getString(R.string.str_yesterday);
            return timeStr;
        } else {
            // Only the year is compared here, so a later day in the current year also gets MM月dd日.
            if (createTime[0] == nowTime[0]) {
                sdf = new SimpleDateFormat("MM月dd日");
            } else {
                sdf = new SimpleDateFormat("yyyy年MM月dd日");
            }
        }
        if (sdf != null) {
            timeStr = sdf.format(new Date(time));
        }
        return timeStr;
    }
}
