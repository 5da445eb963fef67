/*
 * Builds the query maps for two GET endpoints and sends them through HttpClient2 and
 * BaseModel.request. requestMasters carries the master filter values, and requestFilter asks for
 * the filter options. Each request adds the shared common parameters, and the given callback
 * receives the parsed result.
 */
package cn.lannenia.calculate.main.master.column;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.calculate.model.bean.master.FilterBean;
import cn.lannenia.calculate.model.bean.master.TypeBean;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;
import java.util.List;

public class MasterColumnRepository extends BaseModel {
    MasterColumnRepository(Context context) {
        super(context);
    }

    /**
     * @param orderType 排序方式
     */
    public void requestMasters(Context context, int sortType, int genderType, int freeType, int columnId, List<TypeBean> fieldTypes, int orderType, HttpCallback<List<MasterItem>> callback) {
        final String API_PATH = "api/masters";
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("type", sortType);
        parameter.put("sex", genderType);
        // A value of -1 leaves status or serves out of the query. type, sex and order are always
        // sent, even when sex is -1.
        if (freeType != -1) {
            parameter.put("status", freeType);
        }
        if (columnId != -1) {
            parameter.put("serves", columnId);
        }
        // Joins each TypeBean's toString with commas, so two beans give "x,y" and an empty list
        // gives "".
        parameter.put("fields", TextUtils.join(",", fieldTypes));
        parameter.put("order", orderType);
        CommonParams.addCommonParams(context, parameter);
        // The request is tied to this model's lifecycle through request().
        request(HttpClient2.getInstance().get(API_PATH, parameter, MasterItem.class), callback);
    }

    public void requestFilter(Context context, HttpCallback<FilterBean> callback) {
        final String API_PATH = "api/masters/enum";
        HashMap<String, Object> parameter = new HashMap<>();
        // No values of its own: the query holds only the common parameters.
        CommonParams.addCommonParams(context, parameter);
        request(HttpClient2.getInstance().get(API_PATH, parameter, FilterBean.class), callback);
    }
}
