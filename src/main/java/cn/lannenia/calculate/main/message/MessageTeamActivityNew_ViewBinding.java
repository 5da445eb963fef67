/*
 * Binds the chat activity's layout views to its fields and wires the back and more buttons to its
 * click methods, then undoes all of it in unbind. The constructor finds each required view by id,
 * stores the clickable ones so their listeners can be removed later, and uses debounced click
 * listeners so rapid repeat taps are filtered.
 */
package cn.lannenia.calculate.main.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;

public class MessageTeamActivityNew_ViewBinding implements Unbinder {
    private MessageTeamActivityNew target;

    private View btnBackView;
    private View tvMoreView;

    public MessageTeamActivityNew_ViewBinding(final MessageTeamActivityNew target, View source) {
        this.target = target;

        View view;
        target.messageActivityLayout = Utils.findRequiredViewAsType(source, R.id.messageActivityLayout, "field 'messageActivityLayout'", LinearLayout.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        // One view serves both as the tvMore field and as the click target for onViewClicked.
        view = Utils.findRequiredView(source, R.id.tv_more, "field 'tvMore' and method 'onViewClicked'");
        target.tvMore = Utils.castView(view, R.id.tv_more, "field 'tvMore'", TextView.class);
        tvMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingView.class);
        // The back button has no field; it is kept only so its listener can be cleared.
        view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBackClicked'");
        btnBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnBackClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MessageTeamActivityNew target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.messageActivityLayout = null;
        target.tv_title = null;
        target.tvMore = null;
        target.loading = null;

        tvMoreView.setOnClickListener(null);
        tvMoreView = null;
        btnBackView.setOnClickListener(null);
        btnBackView = null;
    }
}
