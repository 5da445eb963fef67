/*
 * Renders each category as a titled row holding a four-column grid of its children, and opens
 * MasterColumnActivity when a child is tapped. This adapter is the click listener for every nested
 * grid it creates, so one onItemClick serves all rows. Children are ColumnCatagoryAdapter items,
 * and ids must parse as integers for the screen to open.
 */
package cn.lannenia.calculate.main.master.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.model.bean.master.CategoryBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CategoryAdapter extends BaseQuickAdapter implements BaseQuickAdapter.OnItemClickListener {
    public CategoryAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    protected void convertCategory(BaseViewHolder helper, CategoryBean item) {
        helper.setText(R.id.tv_category_title, item.getTitle());
        RecyclerView recyclerView = helper.getView(R.id.recycler_column);
        // The grid is only set up when it has no adapter yet. A reused row view keeps its grid and
        // is given this category's children.
        if (recyclerView.getAdapter() == null) {
            ColumnCatagoryAdapter categoryAdapter = new ColumnCatagoryAdapter(R.layout.item_master_type_content, item.getChilds());
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
            recyclerView.setAdapter(categoryAdapter);
            categoryAdapter.setOnItemClickListener(this);
        } else {
            ((ColumnCatagoryAdapter) recyclerView.getAdapter()).setNewData(item.getChilds());
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertCategory(helper, (CategoryBean) item);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter passed in is the nested ColumnCatagoryAdapter, so its items are ChildsBean
        // and position indexes that grid.
        CategoryBean.ChildsBean bean = (CategoryBean.ChildsBean) adapter.getData().get(position);
        try {
            MasterColumnActivity.start(view.getContext(), bean.getTitle(), Integer.parseInt(bean.getId()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
