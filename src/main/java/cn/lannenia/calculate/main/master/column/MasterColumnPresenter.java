/*
 * Links MasterColumnView to MasterColumnRepository. loadFilter sends the filter options to
 * onFilterLoaded, or calls onError on failure. loadMasters forwards every query value and sends
 * the resulting list to showMasters, or the error message to showMessage. The view is called only
 * from inside the response callbacks.
 */
package cn.lannenia.calculate.main.master.column;

import android.content.Context;

import cn.lannenia.base.presenter.BasePresenter;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.calculate.model.bean.master.FilterBean;
import cn.lannenia.calculate.model.bean.master.TypeBean;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import java.util.List;

public class MasterColumnPresenter extends BasePresenter {
    private MasterColumnView view;
    private MasterColumnRepository repository;

    MasterColumnPresenter(Context context, MasterColumnView view) {
        super(context);
        repository = new MasterColumnRepository(context);
        this.view = view;
    }

    public void loadFilter() {
        // Uses the context kept by BasePresenter, whereas loadMasters takes a context on each
        // call.
        repository.requestFilter(context, new ResponseCallback<FilterBean>() {
            @Override
            public void onSuccess(FilterBean filterBean) {
                view.onFilterLoaded(filterBean);
            }

            @Override
            public void onFailure(ApiException e) {
                view.onError();
            }
        });
    }

    public void loadMasters(Context context, int sortType, int genderType, int freeType, int columnId, List<TypeBean> fieldTypes, int orderType) {
        repository.requestMasters(context, sortType, genderType, freeType, columnId, fieldTypes, orderType, new ResponseCallback<List<MasterItem>>() {
            @Override
            public void onFailure(ApiException e) {
                // The super calls run ResponseCallback's own handling before the view is told.
                super.onFailure(e);
                showError(e);
            }

            @Override
            public void onSuccess(List<MasterItem> data) {
                super.onSuccess(data);
                view.showMasters(data);
            }
        });
    }

    public void showError(Throwable e) {
        // Only the message text reaches the view, and it may be null.
        view.showMessage(e.getMessage());
    }
}
