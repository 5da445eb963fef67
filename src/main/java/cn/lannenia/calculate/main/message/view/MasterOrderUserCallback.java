package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.MasterOrderUserBean;

public interface MasterOrderUserCallback {
    /**
     * Delivers a loaded MasterOrderUserBean; onLoadFailed reports a failed or empty load.
     */
    void onMasterOrderUser(MasterOrderUserBean bean);

    void onLoadFailed();
}
