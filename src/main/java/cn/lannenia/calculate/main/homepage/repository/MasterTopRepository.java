/*
 * Fetches the master ranking boards from "api/masters/boards" with the caller's parameters, and
 * passes the request and callback to the base model's request method. It declares no state of its
 * own beyond what BaseModel keeps from the context and fragment.
 */
package cn.lannenia.calculate.main.homepage.repository;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.List;
import java.util.Map;

public class MasterTopRepository extends BaseModel {

    public MasterTopRepository(Context context, BaseFragment fragment) {
        super(context, fragment);
    }


    public void fetchMasterBoards(Map<String, Object> params, HttpCallback<List<MasterTop>> callback) {
        request(HttpClient2.getInstance().get("api/masters/boards", params, MasterTop.class), callback);
    }


}
