/*
 * Shows a bottom-anchored dialog that lists service types with radio buttons, a summary of the
 * chosen type and price, and a buy or remind button. show() packs the list, a remind status and a
 * starting position into the arguments; onCreateView binds the views, then builds the list,
 * preselects that position and styles the button. Selection is kept both in each bean's choose
 * flag and in selectedType; an item click clears all flags, marks one row and notifies the
 * listener, and the buy click hands selectedType to onTypeConfirmed and closes the dialog.
 * setupList and updateSelectedInfo touch bound views, so they need onCreateView to have run.
 */
package cn.lannenia.calculate.main.master;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.util.CommonUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseTypeDialog extends DialogFragment {

    @BindView(R.id.rv_type_list)
    RecyclerView mRvTypeList;
    @BindView(R.id.tv_price)
    TextView mTvPrice;
    @BindView(R.id.tv_choose_content)
    TextView mTvChooseContent;
    @BindView(R.id.tv_buy)
    TextView mTvBuy;
    Unbinder unbinder;

    OnTypeSelectListener listener;
    MasterDetailBean.TradeInfoBean selectedType;
    /**
     * -1 matches neither case in updateBuyButton, so the button keeps its inflated look unless a
     * status of 0 or 1 is given.
     */
    private int remindStatus = -1;

    public static ChooseTypeDialog show(FragmentManager fm, ArrayList<MasterDetailBean.TradeInfoBean> data, int remindStatus, int position) {
        ChooseTypeDialog dialog = new ChooseTypeDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("service_types", data);
        // The key "remind_statuds" must match the string read in onCreateView exactly, or the
        // status falls back to -1.
        bundle.putInt("remind_statuds", remindStatus);
        bundle.putInt("position", position);
        dialog.setArguments(bundle);
        dialog.show(fm, ChooseTypeDialog.class.getSimpleName());
        return dialog;
    }

    /**
     * Does nothing while selectedType is null. The text update is posted to the view's queue, so
     * calls made during row binding take effect after the current pass.
     */
    private void updateSelectedInfo() {
        if (selectedType != null) {
            mTvChooseContent.post(new Runnable() {
                @Override
                public void run() {
                    mTvChooseContent.setText(getString(R.string.choosed, selectedType.getType()));
                    mTvPrice.setText(CommonUtil.formatPrice(selectedType.getPrice(), ""));
                }
            });
        }
    }

    /**
     * Only 0 and 1 change the button; any other value leaves its background, size and text
     * unchanged.
     */
    void updateBuyButton(int remind) {
        switch (remind) {
            case 0:
                mTvBuy.setBackgroundResource(R.drawable.shape_c9cdce);
                mTvBuy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mTvBuy.setText(R.string.order_remind_cancel);
                break;
            case 1:
                mTvBuy.setBackgroundResource(R.drawable.shape_g_ffad0b_ffcd00);
                mTvBuy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                mTvBuy.setText(R.string.order_remind);
                break;
        }
    }

    public void setListener(OnTypeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.no_background_dialog);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the window size and gravity are applied later in onResume.
        View view = inflater.inflate(R.layout.layout_dialog_choose, null);
        unbinder = ButterKnife.bind(this, view);
        mTvChooseContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_grey, 0);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<MasterDetailBean.TradeInfoBean> types = bundle.getParcelableArrayList("service_types");
            // A missing position reads as 0, so the first row is preselected by default.
            int position = bundle.getInt("position");
            setupList(types, mRvTypeList, position);
            remindStatus = bundle.getInt("remind_statuds", -1);
            updateBuyButton(remindStatus);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * With a null or empty list, or a null RecyclerView, no adapter is set and selectedType stays
     * as it was.
     */
    public void setupList(final List<MasterDetailBean.TradeInfoBean> list, RecyclerView listRv, int position) {

        if (list != null && list.size() > 0 && listRv != null) {
            listRv.setLayoutManager(new LinearLayoutManager(getContext()));
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider_order_list);
            if (null != divider) {
                itemDecoration.setDrawable(divider);
            }
            listRv.addItemDecoration(itemDecoration);
            TypeAdapter adapter = new TypeAdapter(R.layout.layout_item_service, list);
            listRv.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    RadioButton rb = view.findViewById(R.id.rb_service_type);
                    // Clicking the row that is already checked returns early, so the listener is
                    // not notified twice for the same choice.
                    if (rb.isChecked()) {
                        return;
                    }
                    // All flags are cleared before one is set, so only one row is checked;
                    // notifyDataSetChanged rebinds the rows, and bindItem then refreshes the
                    // summary.
                    for (MasterDetailBean.TradeInfoBean bean : list) {
                        bean.setChoose(false);
                    }
                    MasterDetailBean.TradeInfoBean bean = list.get(position);
                    bean.setChoose(true);
                    adapter.notifyDataSetChanged();
                    selectedType = bean;
                    if (listener != null) {
                        listener.onTypeSelected(bean, position);
                    }
                }
            });

            // Only the upper bound is checked: with 3 items, position 2 selects the last one and
            // position 3 is skipped. Only selectedType and the summary change; the bean's choose
            // flag is left as it arrived.
            if (position <= list.size() - 1) {
                MasterDetailBean.TradeInfoBean bean = list.get(position);
                if (bean != null) {
                    selectedType = bean;
                    updateSelectedInfo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // A tap outside the window dismisses the dialog, and the listener is not called.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Full width, content height, pinned to the bottom.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @OnClick({R.id.cs_choose, R.id.tv_buy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cs_choose:
                dismiss();
                break;
            case R.id.tv_buy:
                // With no listener set, the buy click does nothing and the dialog stays open.
                if (listener == null) {
                    return;
                }
                // selectedType is passed as it is, which is null when no row was preselected or
                // clicked.
                listener.onTypeConfirmed(selectedType);
                dismiss();
                break;
        }
    }

    public interface OnTypeSelectListener {
        void onTypeSelected(MasterDetailBean.TradeInfoBean type, int position);

        void onTypeConfirmed(MasterDetailBean.TradeInfoBean type);
    }

    /**
     * Raw BaseQuickAdapter, so convert receives Object and casts each item to TradeInfoBean.
     */
    class TypeAdapter extends BaseQuickAdapter {

        TypeAdapter(@LayoutRes int layoutResId, List<MasterDetailBean.TradeInfoBean> data) {
            super(layoutResId, data);
        }

        protected void bindItem(BaseViewHolder helper, MasterDetailBean.TradeInfoBean bean) {
            helper.setText(R.id.rb_service_type, bean.getType());
            helper.setText(R.id.tv_price, CommonUtil.formatPrice(bean.getPrice(), ""));
            boolean choose = bean.isChoose();
            helper.setChecked(R.id.rb_service_type, choose);
            if (choose) {
                // Binding a checked row also sets selectedType, keeping the summary in step with
                // the flags after a refresh.
                selectedType = bean;
                updateSelectedInfo();
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (MasterDetailBean.TradeInfoBean) item);
        }
    }
}
