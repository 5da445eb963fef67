/*
 * Shows the stored quick replies in a vertical list whose first row opens an add dialog, while
 * each other row sends its text as a message through the session callback. Long pressing any row
 * except the first offers to delete it. After each add or delete, the whole adapter list, first
 * row included, is written back as a JSON array string through SpHelper, the same store
 * MessageInputBar reads from. The adapter is created in bindView, so the dialogs rely on bindView
 * having run first.
 */
package cn.lannenia.calculate.main.message.input;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.session.SessionParams;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.view.InputDialog;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

import org.json.JSONArray;

/**
 * 快捷回复布局
 */
public class QuickReplyPanel {

    private Context context;
    private SessionParams session;
    /**
     * Created in bindView; the click handlers and both dialogs read and change its data.
     */
    private QuickReplyAdapter adapter;

    public QuickReplyPanel(Context context, SessionParams session) {
        this.context = context;
        this.session = session;
    }


    /**
     * Inserts the new reply at position 1, just below the first row, so the newest reply is listed
     * first; empty input is rejected with a toast and nothing is saved.
     */
    private void showAddDialog() {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitleText("");
        dialog.setHintText("新增快捷回复");
        dialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(String content) {
                if (!TextUtils.isEmpty(content)) {
                    adapter.addData(1, content);
                    JSONArray array = new JSONArray();
                    for (String s : adapter.getData()) {
                        array.put(s);
                    }
                    SpHelper.getInstance(context).setQuickReplies(array.toString());
                } else {
                    InputDialog.keepOpen = true;
                    CommonUtil.showToast(context, R.string.canNotNull);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * The position is fixed when the dialog opens and removed on confirm; cancel leaves the list
     * unchanged.
     */
    private void showDeleteDialog(final int position) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle("温馨提示");
        dialog.setMessage("确定删除这条快捷回复？");
        dialog.setDismissible(false);
        dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.remove(position);
                JSONArray array = new JSONArray();
                for (String s : adapter.getData()) {
                    array.put(s);
                }
                SpHelper.getInstance(context).setQuickReplies(array.toString());
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, null);
        dialog.show();
    }

    /**
     * Rebuilds the adapter each time it is called and binds it to the recycler view found under
     * rootView.
     */
    public void bindView(View rootView, List<String> list) {
        RecyclerView recyclerView = rootView.findViewById(R.id.quick_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new QuickReplyAdapter(R.layout.layout_quick_reply_item);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row 0 is the add entry and counts toward the limit, so with 30 entries present
                // nothing more can be added, while 29 allows one more.
                if (position == 0) {
                    int size = adapter.getData().size();
                    if (size < 30) {
                        showAddDialog();
                    } else {
                        CommonUtil.showToast(context, "快捷回复最多只能有30条");
                    }
                    return;
                }
                // Other rows send their text as it is, without checking the callback's result.
                String reply = (String) adapter.getData().get(position);
                IMMessage textMessage = MessageUtils.createTextMessage(session.activity, session.teamId, session.orderId, reply, session.sessionType);
                session.callback.onMessage(textMessage);
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long presses are consumed on every row, including row 0, which offers no delete.
                if (position != 0) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
    }
}
