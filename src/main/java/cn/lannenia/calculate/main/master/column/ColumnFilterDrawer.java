/*
 * Runs a filter drawer inside the given activity. It looks up the drawer's views by id on the
 * activity, so the activity's layout must already be set. It sizes the drawer and shows two
 * three-column grids of selectable TypeBean entries, a two-option sex choice and a toggle.
 * setFilter fills the lists from a FilterBean and keeps a fixed "全部" entry at index 0 of each
 * grid. Taps flip the beans' select flags in place and refresh the adapters. The sure button hands
 * the toggle status, the chosen sex type and the gathered types to the registered
 * FilterSelectListener, and reset returns every choice to "全部".
 */
package cn.lannenia.calculate.main.master.column;

import android.app.Activity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.model.bean.master.FilterBean;
import cn.lannenia.calculate.model.bean.master.TypeBean;
import cn.lannenia.common.DensityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ColumnFilterDrawer implements View.OnClickListener {
    private RecyclerView numerologyList;
    private RecyclerView divinationList;
    private TypeAdapter numerologyAdapter;
    private TypeAdapter divinationAdapter;
    private List<TypeBean> numerologyTypes = new ArrayList<>();
    private List<TypeBean> divinationTypes = new ArrayList<>();
    private TextView sexBoyView;
    private TextView sexGirlView;
    /**
     * Sex options from the filter: index 0 backs sexBoyView and index 1 backs sexGirlView, so code
     * that reads them first checks that there are two.
     */
    private List<TypeBean> selectedSexTypes = new ArrayList<>();
    private ToggleButton toggleButton;
    private Button resetButton;
    private Button sureButton;
    private LoadingView loadingView;
    private Activity activity;
    private NestedScrollView contentScroll;
    private View bottomButtons;
    /**
     * These two "全部" beans outlive every setFilter call: resetTypeLists puts them back at index 0,
     * and the click handlers and collectSelectedTypes test their flags directly. Both start
     * selected.
     */
    private TypeBean allNumerologyType = new TypeBean("全部", -1, true);
    private TypeBean allDivinationType = new TypeBean("全部", -1, true);
    private FilterSelectListener selectListener;
    /**
     * Mirrors toggleButton as 0 or 1 and is passed unchanged as the first argument of
     * onFilterSelected.
     */
    private int status = 0;
    private FilterBean filter = null;

    /**
     * bindViews must run before setupAdapters and setupListeners, because both use the views it
     * looks up.
     */
    public ColumnFilterDrawer(Activity activity) {
        this.activity = activity;
        adjustDrawerWidth();
        bindViews();
        setupAdapters();
        setupListeners();
    }

    /**
     * 选择性别
     */
    private void onSexClicked(View v) {
        // Before setFilter supplies two sex entries, a tap does nothing, because both indexes are
        // read below.
        if (selectedSexTypes.size() < 2) {
            return;
        }
        // The two options exclude each other. Tapping the already chosen one keeps it selected, so
        // only reset can clear the sex choice.
        if (v == sexBoyView) {
            selectedSexTypes.get(0).setSelect(true);
            selectedSexTypes.get(1).setSelect(false);
        } else if (v == sexGirlView) {
            selectedSexTypes.get(0).setSelect(false);
            selectedSexTypes.get(1).setSelect(true);
        }
        sexBoyView.setSelected(selectedSexTypes.get(0).isSelect());
        sexGirlView.setSelected(selectedSexTypes.get(1).isSelect());
    }

    /**
     * 选择全部的话 其他的都不可选 只有“全部”选项为true
     */
    private void selectAll(List<TypeBean> data) {
        // Matches by name, so an entry named "全部" ends up selected and every other entry ends up
        // cleared.
        for (TypeBean bean : data) {
            bean.setSelect(TextUtils.equals(bean.getName(), "全部"));
        }
    }

    private void bindViews() {
        numerologyList = activity.findViewById(R.id.recyclerView_numerology);
        divinationList = activity.findViewById(R.id.recyclerView_Divination);
        sexBoyView = activity.findViewById(R.id.sex_boy);
        sexGirlView = activity.findViewById(R.id.sex_girl);
        toggleButton = activity.findViewById(R.id.toggleBtn);
        resetButton = activity.findViewById(R.id.bt_reset);
        sureButton = activity.findViewById(R.id.bt_sure);
        loadingView = activity.findViewById(R.id.loadingView);
        contentScroll = activity.findViewById(R.id.scroll_content);
        bottomButtons = activity.findViewById(R.id.ll_bottom_btn);
    }

    private void setupAdapters() {
        divinationList.setLayoutManager(new GridLayoutManager(activity, 3));
        numerologyList.setLayoutManager(new GridLayoutManager(activity, 3));
        // The adapters wrap the same list objects that setFilter and resetTypeLists change in
        // place. A notify call is enough to redraw them, as long as the lists are never replaced.
        numerologyAdapter = new TypeAdapter(numerologyTypes);
        divinationAdapter = new TypeAdapter(divinationTypes);
        numerologyList.setAdapter(numerologyAdapter);
        divinationList.setAdapter(divinationAdapter);
    }

    private void setupListeners() {
        sexBoyView.setOnClickListener(this);
        sexGirlView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        numerologyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped bean is flipped first. For "全部", selectAll then sets it true whatever
                // the flip gave: tapping an already selected "全部" flips it to false, and selectAll
                // turns it back to true.
                TypeBean typeBean = numerologyTypes.get(position);
                typeBean.setSelect(!typeBean.isSelect());
                if (TextUtils.equals(typeBean.getName(), "全部")) {//全部
                    //选中全部 其他的全部不可选择 
                    selectAll(numerologyTypes);
                    numerologyAdapter.notifyDataSetChanged();
                } else {
                    //非全部 取消选中全部
                    if (allNumerologyType.isSelect()) {
                        allNumerologyType.setSelect(false);
                        numerologyAdapter.notifyItemChanged(0);
                    }
                    //个别选中
                    numerologyAdapter.notifyItemChanged(position);
                }
            }
        });
        // Same rules as the numerology grid, applied to the second list.
        divinationAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TypeBean typeBean = divinationTypes.get(position);
                typeBean.setSelect(!typeBean.isSelect());
                if (TextUtils.equals(typeBean.getName(), "全部")) {//全部
                    //选中全部 其他的全部不可选择
                    selectAll(divinationTypes);
                    divinationAdapter.notifyDataSetChanged();
                } else {
                    //非全部 取消选中全部
                    if (allDivinationType.isSelect()) {
                        allDivinationType.setSelect(false);
                        divinationAdapter.notifyItemChanged(0);
                    }
                    //个别选中
                    divinationAdapter.notifyItemChanged(position);
                }
            }
        });
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This value is sent as the status: 1 when checked, 0 otherwise.
                status = isChecked ? 1 : 0;
            }
        });
    }

    /**
     * The "全部" beans keep their current select flag here. setFilter appends the server entries
     * after them.
     */
    private void resetTypeLists() {
        numerologyTypes.clear();
        divinationTypes.clear();
        numerologyTypes.add(allNumerologyType);
        divinationTypes.add(allDivinationType);
    }

    private void updateSexTexts() {
        // Texts are set only when there are exactly two sex entries.
        if (selectedSexTypes.size() == 2) {
            sexBoyView.setText(selectedSexTypes.get(0).getName());
            sexGirlView.setText(selectedSexTypes.get(1).getName());
        }
    }

    /**
     * Every flag is cleared and then only the two "全部" beans are selected again. The grids redraw
     * through their adapters, while the sex views are updated directly.
     */
    private void resetSelection() {
        for (TypeBean type : selectedSexTypes) {
            type.setSelect(false);
        }
        sexGirlView.setSelected(false);
        sexBoyView.setSelected(false);
        // Unchecking fires the toggle listener when the state changes, which puts status back
        // to 0.
        toggleButton.setChecked(false);
        for (TypeBean type : numerologyTypes) {
            type.setSelect(false);
        }
        for (TypeBean type : divinationTypes) {
            type.setSelect(false);
        }
        allDivinationType.setSelect(true);
        allNumerologyType.setSelect(true);
        numerologyAdapter.notifyDataSetChanged();
        divinationAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the type of the first selected sex bean, or -1 when none is chosen, for example
     * right after reset.
     */
    private int getSelectedSexType() {
        for (TypeBean sexType : selectedSexTypes) {
            if (sexType.isSelect()) {
                return sexType.getType();
            }
        }
        return -1;
    }

    /**
     * With "全部" selected, every entry after index 0 is taken; otherwise only the selected entries
     * are taken. For [全部*, A, B] this gives [A, B], and for [全部, A*, B] it gives [A]. The size
     * check stops subList(1, 0) on a list that setFilter has not filled yet. Numerology entries
     * come before divination entries.
     */
    private List<TypeBean> collectSelectedTypes() {
        List<TypeBean> list = new ArrayList<>();
        if (allNumerologyType.isSelect() && numerologyTypes.size() > 0) {
            list.addAll(numerologyTypes.subList(1, numerologyTypes.size()));
        } else {
            for (TypeBean type : numerologyTypes) {
                if (type.isSelect()) {
                    list.add(type);
                }
            }
        }

        if (allDivinationType.isSelect() && divinationTypes.size() > 0) {
            list.addAll(divinationTypes.subList(1, divinationTypes.size()));
        } else {
            for (TypeBean type : divinationTypes) {
                if (type.isSelect()) {
                    list.add(type);
                }
            }
        }
        return list;
    }

    public void adjustDrawerWidth() {
        View drawerContainer = activity.findViewById(R.id.drawer_content);
        ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // The width is the screen width times 0.70933336, cut to an int: a screen width of 1080
        // gives 766.
        layoutParams.width = (int) (DensityUtil.getScreenWidth(activity) * 0.70933336F);
        drawerContainer.setLayoutParams(layoutParams);
    }

    public void setSelectListener(FilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Keeps the bean for getFilter and rebuilds both grids with "全部" first, then the need and
     * unneed fields. It also replaces the sex options and relabels the two sex views.
     */
    public void setFilter(FilterBean filter) {
        this.filter = filter;
        resetTypeLists();
        numerologyTypes.addAll(filter.getNeedField());
        numerologyAdapter.notifyDataSetChanged();
        divinationTypes.addAll(filter.getUnneedField());
        divinationAdapter.notifyDataSetChanged();
        selectedSexTypes.clear();
        selectedSexTypes.addAll(filter.getSex());
        updateSexTexts();
    }

    /**
     * Shows the form and buttons and hides the loader; hideContent does the reverse.
     */
    public void showContent() {
        contentScroll.setVisibility(View.VISIBLE);
        bottomButtons.setVisibility(View.VISIBLE);
        loadingView.hideLoading();
    }

    public void hideContent() {
        contentScroll.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    public FilterBean getFilter() {
        return filter;
    }

    @Override
    public void onClick(View v) {
        // Sure reports only when a listener is set. Besides the two buttons, only the sex views
        // are given this listener, so every other click is a sex tap.
        if (v == sureButton) {
            if (selectListener != null) {
                selectListener.onFilterSelected(status, getSelectedSexType(), collectSelectedTypes());
            }
        } else if (v == resetButton) {
            resetSelection();
        } else {
            onSexClicked(v);
        }
    }

    /**
     * sex is a TypeBean type or -1, and fields is the list built by collectSelectedTypes.
     */
    interface FilterSelectListener {
        void onFilterSelected(int status, int sex, List<TypeBean> fields);
    }

    /**
     * Uses the raw BaseQuickAdapter type, so convert casts each item to TypeBean. An item's
     * selected state shows its bean's flag.
     */
    class TypeAdapter extends BaseQuickAdapter {
        public TypeAdapter(List<TypeBean> data) {
            super(R.layout.item_select_type, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (TypeBean) item);
        }

        protected void bindItem(BaseViewHolder helper, TypeBean item) {
            TextView textView = (TextView) helper.getView(R.id.text_name);
            textView.setText(item.getName());
            textView.setSelected(item.isSelect());
        }
    }
}
