/*
 * Provides what every team chat row provider shares: the owning adapter, timestamp formatting, and
 * binding of the views common to all row layouts. These cover the time label, send progress,
 * failure marker, the sender's avatar on the correct side, and bubble alignment. Subclasses call
 * bindCommonViews in their bind step and then style their own content. A tap on the failure marker
 * posts an IMMessageBox event carrying the row's message. The default onItemChildClick does
 * nothing, so only providers that override it react to child taps.
 */
package cn.lannenia.calculate.main.message.provider;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.IMMessageBox;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.image.ETNetImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class TeamBaseProvider extends BaseItemProvider<MessageTeamItemBean, BaseViewHolder> implements ItemChildListener<MessageTeamItemBean> {


    public TeamBaseProvider(MessageTeamAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Read by subclasses, for example to ignore button taps while the adapter is in edit mode.
     */
    protected MessageTeamAdapter adapter;

    /**
     * Formats a millisecond timestamp relative to the device clock: today gives "HH:mm", yesterday
     * gives the localized yesterday label plus "HH:mm", another day this year gives month/day and
     * time, and an earlier year gives the full date.
     */
    protected String formatTime(long time) {
        // 取得系统日期:
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df;
        int[] iCurData = new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)};
        // Calendar.add rolls month and year, so on Jan 1 "yesterday" is Dec 31 of the previous
        // year.
        cal.add(Calendar.DATE, -1);
        int[] iYesterday = new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)};

        // The same Calendar is reused for the message time; today's and yesterday's fields were
        // copied into arrays before this overwrite.
        cal.setTimeInMillis(time);
        int[] iData = new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)};
        boolean isYesterday = false;
        // Dates are compared field by field (year, month, day of month), not by elapsed hours, so
        // 23:59 the day before counts as yesterday even one minute earlier.
        if (iCurData[0] == iData[0] && iCurData[1] == iData[1] && iCurData[2] == iData[2]) {
            // 今日
            df = new SimpleDateFormat("HH:mm");
        } else if (iYesterday[0] == iData[0] && iYesterday[1] == iData[1] && iYesterday[2] == iData[2]) {
            // 昨天
            isYesterday = true;
            df = new SimpleDateFormat("HH:mm");
        } else if (iData[0] == iCurData[0]) {
            // 今年
            df = new SimpleDateFormat("MM月dd日 HH:mm");
        } else {
            df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        }
        if (isYesterday) {
            // Yesterday adds a prefix from resources, for example "<yesterday> 08:15".
            return mContext.getString(R.string.str_yesterday) + " " + df.format(new Date(time));
        }
        return df.format(new Date(time));
    }

    @Override
    public void onItemChildClick(MessageTeamItemBean data, View view, int position) {
    }

    /**
     * Binds the views every team row layout contains; subclasses call it before styling their own
     * content.
     */
    protected void bindCommonViews(BaseViewHolder holder, final MessageTeamItemBean bean) {
        // Any exception stops the remaining common bindings for this row and is only printed.
        try {
            TextView timeView = holder.getView(R.id.tv_post_time);

            if (bean.showTime) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(formatTime(bean.createTime));
            } else {
                timeView.setVisibility(View.GONE);
            }

            // setGone shows the view when the flag is true: the progress view appears only while
            // sending, and the status marker only on failure.
            holder.setGone(R.id.progress, bean.status == MsgStatusEnum.sending);
            holder.setGone(R.id.tv_message_status, bean.status == MsgStatusEnum.fail);
            ETNetImageView leftPortrait = holder.getView(R.id.iv_portrait_left);
            ETNetImageView rightPortrait = holder.getView(R.id.iv_portrait_right);
            LinearLayout messageBody = holder.getView(R.id.message_item_body);
            // A row is the user's own when its uid equals the logged-in user id as a string; own
            // rows show the right avatar and align the body to the end.
            if (bean.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
                // INVISIBLE rather than GONE keeps the unused avatar's space, so both sides keep
                // the same margins.
                leftPortrait.setVisibility(View.INVISIBLE);
                rightPortrait.setVisibility(View.VISIBLE);
                rightPortrait.loadImage(bean.avatar, R.drawable.img_load_holder, R.drawable.img_error_holder);
                ((FrameLayout.LayoutParams) messageBody.getLayoutParams()).gravity = Gravity.END;
            } else {
                leftPortrait.setVisibility(View.VISIBLE);
                rightPortrait.setVisibility(View.INVISIBLE);
                leftPortrait.loadImage(bean.avatar, R.drawable.img_load_holder, R.drawable.img_error_holder);
                ((FrameLayout.LayoutParams) messageBody.getLayoutParams()).gravity = Gravity.START;
            }
            // The listener is set again on each bind, so a recycled row always posts the message
            // it currently shows.
            holder.setOnClickListener(R.id.tv_message_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IMMessageBox mesMsg = new IMMessageBox();
                    mesMsg.message = bean.message;
                    EventBus.getDefault().post(mesMsg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
