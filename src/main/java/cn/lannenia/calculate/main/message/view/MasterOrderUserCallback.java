package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.MasterOrderUserBean;

public interface MasterOrderUserCallback {
    /**
     * Delivers a loaded MasterOrderUserBean; onRefresh is a separate signal.
     */
    void onMasterOrderUser(MasterOrderUserBean bean);

    void onRefresh();
}
