/*
 * Renders image messages in a team chat. The bubble size is derived from the image's reported
 * dimensions and the screen width, the image is loaded from the message content, and a tap posts
 * that content in a TextHolder event.
 */
package cn.lannenia.calculate.main.message.provider;

import android.view.View;
import android.widget.LinearLayout;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.TextHolder;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.common.image.ETNetImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

public class TeamImageProvider extends TeamBaseProvider {

    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_image;
    }

    public TeamImageProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        bind(helper, item, position);
    }

    private int getImageMaxWidth() {
        // Upper bound for the longer side; on a 1080 px screen this is 556.
        return (int) (MainApplication.screenWidth * 0.515625);
    }

    private int getImageMinSide() {
        // Lower bound for the shorter side; on a 1080 px screen this is 256.
        return (int) (MainApplication.screenWidth * 0.2375);
    }

    /**
     * Scales (x, y) so the short side is at least small and the long side at most max. Scaling
     * stops at the max cap, so extreme shapes lose their ratio. Example with 556/256: 100x400
     * becomes 256x1024, capped to 256x556; 2000x1000 gives height 556 and width 278, swapped back
     * to 556x278.
     */
    private int[] computeImageSize(float x, float y, float max, float small) {
        // Unknown or zero dimensions give a small square.
        if (x <= 0 || y <= 0) {
            return new int[]{(int) small, (int) small};
        }

        boolean isX = true;

        // Swaps so x is always the short side; isX remembers whether the result must be swapped
        // back.
        if (y < x) {
            isX = false;
            float temp = x;
            x = y;
            y = temp;
        }

        float w, h;

        if (x < small) {
            w = small;
            h = small / x * y;
            if (h > max) {
                h = max;
            }
        } else {
            // The short side is large enough, so only an oversized long side is scaled down,
            // keeping the ratio unless the short side would drop below small.
            if (y > max) {
                h = max;
                w = x * (h / y);
                if (w < small) {
                    w = small;
                }
            } else {
                w = x;
                h = y;
            }
        }

        if (!isX) {
            float temp = w;
            w = h;
            h = temp;
        }
        return new int[]{(int) w, (int) h};
    }

    public void bind(BaseViewHolder helper, final MessageTeamItemBean data, int position) {
        bindCommonViews(helper, data);

        ETNetImageView imgMsg = helper.getView(R.id.img_msg);
        try {
            // Any failure in sizing is printed and the layout params are left as they were; the
            // image still loads below.
            int[] ints = computeImageSize(data.image_width, data.image_height, getImageMaxWidth(), getImageMinSide());
            imgMsg.setLayoutParams(new LinearLayout.LayoutParams(ints[0], ints[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgMsg.loadImageWithPlaceholder(data.content, R.color.bg_color);


        imgMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHolder mTextHolder = new TextHolder();
                // Carries the same content string used to load the image.
                mTextHolder.text = data.content;
                EventBus.getDefault().post(mTextHolder);
            }
        });


    }
}
