/*
 * Shows one ad image centred in a full-screen, dimmed dialog with a close button. showAd stores
 * the ad, sets its tracking info and image, then opens the dialog; show() reports a view, and a
 * tap on the image opens the ad's action URL with a web page fallback and reports a click. A tap
 * on the image or the close button always dismisses the dialog.
 */
package cn.lannenia.calculate.main.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

/**
 * Desc 广告 dialog
 */
public class AdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View contentView;
    private ADModelWrapper.AdBean adBean;
    private ETADLayout adLayout;
    private ETNetImageView adImage;
    private ImageView closeButton;

    public AdDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_home_image, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initViews();
        Window window = getWindow();
        // Clearing the padding and sizing the window to the full screen lets the 0.7 dim cover the
        // whole display.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.7f);
        }
        lp.width = DensityUtil.getScreenWidth(context);
        lp.height = DensityUtil.getScreenHeight(context);
        window.setAttributes(lp);
        // Touching outside does not cancel, so the user has to tap the close button or the image.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    private void initViews() {
        adLayout = contentView.findViewById(R.id.et_ad);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adLayout.getLayoutParams();
        // The ad area is the screen width less 60dp, with a height of four thirds of that; on a
        // 1080-pixel-wide screen where 60dp is 180 pixels it becomes 900 by 1200.
        int w = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 60.0f);
        layoutParams.width = w;
        layoutParams.height = w * 4 / 3;

        adImage = contentView.findViewById(R.id.image_home);
        adImage.setOnClickListener(this);

        closeButton = contentView.findViewById(R.id.image_close);
        closeButton.setOnClickListener(this);
    }

    private void onAdClicked() {
        // SchemeRouter gets the URL first; only when it returns false is the URL opened in
        // WebViewActivity under the "webUrl" extra.
        if (!SchemeRouter.openUri(context, adBean.getAction_url())) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webUrl", adBean.getAction_url());
            context.startActivity(intent);
        }
        // 广告点击统计
        Statistics.reportClick(context, adBean.getId(), 7);
    }

    /**
     * A null bean is ignored and the dialog stays hidden. This is the entry point, because show()
     * and the click handler read adBean, which only this method sets.
     */
    public void showAd(ADModelWrapper.AdBean bean) {
        if (bean != null) {
            adBean = bean;
            adLayout.setTrackInfo(adBean.getId(), 18, 0);
            adImage.setImageUrl(adBean.getIcon());
            show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the ad image opens the ad; every click, including the close button, then
        // dismisses the dialog.
        if (view != closeButton && view == adImage) {
            onAdClicked();
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        Statistics.reportView(context, adBean.getId(), 7);
    }
}
