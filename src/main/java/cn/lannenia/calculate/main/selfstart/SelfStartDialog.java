/*
 * Builds a dialog that explains where to enable auto-start permissions on the current device. The
 * tip text is assembled as HTML with the brand-specific settings path from SelfStartHelper shown
 * in a highlight color. The OK button opens the auto-start settings, and either button dismisses
 * the dialog. Outside touches and the back key are both ignored, so the buttons are the only way
 * to close it.
 */
package cn.lannenia.calculate.main.selfstart;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.common.DensityUtil;

/**
 * 描述：手机开启自启动权限提示
 */

public class SelfStartDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private Button okButton, cancelButton;
    private Context context;
    private TextView tipsText;

    public SelfStartDialog(Context context) {
        super(context, R.style.no_background_dialog);
        setContentView(R.layout.dialog_self_start_tips);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {
        rootView = findViewById(R.id.dialogRootView);

        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        tipsText = (TextView) findViewById(R.id.text_desc);
        // getResources().getColor(int) is used without a theme argument, which works on all API
        // levels.
        okButton.setTextColor(context.getResources().getColor(R.color.color_theme));
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        StringBuilder builder = new StringBuilder();
        builder.append("为了能正常接受会话消息，请您前往");
        builder.append("<font color='#");
        builder.append("4cb5ff");
        builder.append("'>");
        builder.append(SelfStartHelper.getBrandTip());
        builder.append("</font>");
        builder.append("中打开示例应用自启动和关联启动权限");

        // On API 24 and above the flagged fromHtml overload is used, and on older devices the
        // single-argument form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tipsText.setText(Html.fromHtml(builder.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tipsText.setText(Html.fromHtml(builder.toString()));
        }

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is the screen width minus 30 dp, for example a 1080 px screen where 30 dp is 90 px
        // gives 990 px, and the value is written into the root view's existing layout params
        // object.
        params.width = (int) (displayMetrics.widthPixels - DensityUtil.dp2px(context, 30));
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            SelfStartHelper.openAutoStartSettings(context);
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
    }

}
