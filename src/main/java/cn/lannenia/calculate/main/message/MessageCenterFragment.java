/*
 * Shows one tab of a message center as a paged list. The tab index from the arguments picks a
 * server message type and a per-user cache key. Cached content is shown first, then the presenter
 * is asked for page 1, and results come back through showMessages and clearMessages. For tabs with
 * caching on, each batch goes through loadRecentContacts, which swaps matching team rows for live
 * session data from the messaging SDK and sorts them newest first before filling the adapter.
 * Loading starts only once the view exists and the tab is visible.
 */
package cn.lannenia.calculate.main.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Observer;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.customview.LoadingView;
import cn.lannenia.calculate.main.message.adapter.MessageFragmentAdapter;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.attachment.UnreadCountLoader;
import cn.lannenia.calculate.main.message.presenter.MessageCenterPresenter;
import cn.lannenia.calculate.main.message.view.MessageCenterCallback;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.message.MessageCenterBean;
import cn.lannenia.calculate.model.bean.message.ReadMessageBean;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.util.GsonUtil;
import cn.lannenia.calculate.util.LoginChecker;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.view.PullHeaderView;
import cn.lannenia.calculate.view.RefreshFooterLoadMoreView;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;
import cn.lannenia.common.http.network.HttpClient2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息中心界面
 */

public class MessageCenterFragment extends BaseFragment implements MessageCenterCallback {

    /**
     * Stores the index under "typeTab", which initTabConfig reads back in onCreate. An index
     * outside 0 to 4 leaves tabType at 0, cacheEnabled false and cacheKey null.
     */
    public static MessageCenterFragment newInstance(int type) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("typeTab", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private View rootView;

    /**
     * viewCreated and visibleToUser must both be true before loadDataIfReady fetches anything.
     * dataLoaded becomes true on the first real load and is never reset.
     */
    private boolean viewCreated = false;
    private boolean visibleToUser = false;
    private boolean dataLoaded = false;

    private int tabIndex = -1;

    private MessageFragmentAdapter adapter;
    private RecyclerView recyclerView;
    private SpringView refreshView;
    private LoadingView loadingView;

    private MessageCenterPresenter presenter;
    private Context context;
    private UserManager userManager;

    /**
     * Page last requested. Load-more increments it before the request, pull-to-refresh resets it
     * to 1, and clearMessages rolls it back after a failed page.
     */
    private int pageIndex = 1;

    /**
     * Set in initTabConfig as a tab prefix plus the user id, so each user and tab has its own
     * cache entry.
     */
    private String cacheKey;
    private boolean cacheEnabled = false;
    private final String allCacheKeyPrefix = "MsgCenterCacheAll_";
    private final String masterCacheKeyPrefix = "MsgCenterCacheMaster_";
    private final String systemCacheKeyPrefix = "MsgCenterCacheSystem_";
    private final String endCacheKeyPrefix = "MsgCenterCacheEnd_";
    private final String goingCacheKeyPrefix = "MsgCenterCacheGoing_";

    private int tabType;

    /**
     * Used only to delay the unread-count refresh by one second after a message is marked read on
     * the server.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated once, with no parent, and reused by every onCreateView call. That is why
        // onCreateView detaches it from any earlier parent.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_message_fragment, null);
        // Must be set before initTabConfig, because every cache key includes the user id.
        userManager = UserManager.getInstance(context);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshView = rootView.findViewById(R.id.pull_refresh);
        initTabConfig();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new MessageFragmentAdapter(R.layout.layout_message_center_item);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setLoadMoreView(new RefreshFooterLoadMoreView());
        if (tabType != -1) {
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Pre-increment, so the next page is requested. If that request fails,
                    // clearMessages steps pageIndex back so a retry asks for the same page.
                    presenter.loadMessages(++pageIndex, tabType);
                }
            }, recyclerView);
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageCenterBean.ContentBean bean = (MessageCenterBean.ContentBean) adapter.getData().get(position);
                // Types 1 and 6 are the team session rows built by toContentBean. The local unread
                // badge is cleared, and the team chat opens with team_id, or relate_id when
                // team_id is empty.
                if (bean.getMsg_type() == 1 || bean.getMsg_type() == 6) {
                    if (bean.getUnreadNum() > 0) {
                        bean.setUnreadNum(0);
                        adapter.notifyDataSetChanged();
                    }
                    MessageTeamActivityNew.start(MessageCenterFragment.this.context, TextUtils.isEmpty(bean.getTeam_id())
                            ? ("" + bean.getRelate_id()) : bean.getTeam_id(), 0, 0, bean.getTitle());
                } else {
                    // Other messages are marked read locally at once. The server call is made only
                    // when the row was unread and a user is logged in.
                    int readTag = bean.getRead_tag();
                    if (readTag == 0) {
                        bean.setRead_tag(1);
                        adapter.notifyDataSetChanged();
                    }
                    if (readTag == 0 && LoginChecker.isLoggedIn(MessageCenterFragment.this.context)) {
                        presenter.readMessage(bean.getId(), new Observer<ReadMessageBean>() {
                            // Holds the last onNext value so that onCompleted can check its
                            // status. Errors are ignored, so the local read flag stays set even if
                            // the server call fails.
                            ReadMessageBean result;

                            public void setResult(ReadMessageBean result) {
                                this.result = result;
                            }

                            @Override
                            public void onCompleted() {
                                if (result != null && result.getStatus() == HttpClient2.STATUS_OK) {
                                    // Asks for a fresh unread count one second later, and only
                                    // after a successful status.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            UnreadCountLoader.refreshUnreadCount(context);
                                        }
                                    }, 1000);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ReadMessageBean readMessageBean) {
                                setResult(readMessageBean);
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(bean.getModule_url())) {
                        // Tries the app's own scheme routing first. It falls back to the web view
                        // only when openUri reports the URI was not handled.
                        if (!SchemeRouter.openUri(context, bean.getModule_url())) {
                            Intent intent = new Intent(MessageCenterFragment.this.context, WebViewActivity.class);
                            intent.putExtra("webUrl", bean.getModule_url());
                            context.startActivity(intent);
                        }
                    } else { //提示框显示
                        // With no module URL, the title and content appear in a dialog whose
                        // single button has an empty click listener.
                        ConfirmDialog dialog = new ConfirmDialog(getActivity());
                        dialog.setTitle(bean.getTitle());
                        dialog.setMessage(bean.getContent());
                        dialog.setButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
        refreshView.setHeader(new PullHeaderView());
        // The spring footer is off because paging is done by the adapter's load-more. Pull-down
        // only reloads page 1.
        refreshView.setEnableFooter(false);
        refreshView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                presenter.loadMessages(pageIndex, tabType);
            }

            @Override
            public void onLoadMore() {

            }
        });
        loadingView = new LoadingView(getContext());
        loadingView.setEmptyText("您还没有相关消息");
        // Starts in the loading state and serves as the adapter's empty view. Retry triggers the
        // pull refresh, which reloads page 1.
        loadingView.showLoading();
        loadingView.setClicklistener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                if (refreshView != null) refreshView.startRefresh();
            }
        });
        adapter.setEmptyView(loadingView);
        // Created last; the listeners above use presenter only when they fire later.
        presenter = new MessageCenterPresenter(context, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to another container, so the reused root
        // is detached first.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        this.viewCreated = true;
        loadDataIfReady();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before or after onCreateView. Keeping both flags lets whichever
        // event comes second start the load.
        if (getUserVisibleHint()) {
            this.visibleToUser = true;
            loadDataIfReady();
        } else {
            this.visibleToUser = false;
        }
    }

    private void initTabConfig() {
        Bundle bundle = getArguments();
        if (bundle != null) this.tabIndex = bundle.getInt("typeTab");
        // Index 0 maps to type 0, 1 to 4, 2 to 2, 3 to 1 and 4 to 3. Indexes 0, 1 and 4 merge with
        // recent sessions. Tabs 2 and 3 still read and write their cache but show the content as
        // is.
        if (tabIndex == 0) {
            tabType = 0;
            cacheEnabled = true;
            cacheKey = allCacheKeyPrefix + userManager.getUid();
        } else if (tabIndex == 1) {
            tabType = 4;
            cacheEnabled = true;
            cacheKey = masterCacheKeyPrefix + userManager.getUid();
        } else if (tabIndex == 2) {
            tabType = 2;
            cacheEnabled = false;
            cacheKey = systemCacheKeyPrefix + userManager.getUid();
        } else if (tabIndex == 3) {
            tabType = 1;
            cacheEnabled = false;
            cacheKey = endCacheKeyPrefix + userManager.getUid();
        } else if (tabIndex == 4) {
            tabType = 3;
            cacheEnabled = true;
            cacheKey = goingCacheKeyPrefix + userManager.getUid();
        }
    }

    private void loadDataIfReady() {
        if (viewCreated && visibleToUser) {
            // If the adapter already has rows, switching back to the tab does not reload, and
            // dataLoaded is left unchanged.
            if (adapter != null && adapter.getData().size() > 0) {
                return;
            }
            this.dataLoaded = true;
            // The cache is shown first and page 1 is requested right after; a successful refresh
            // later replaces the cached rows through setNewData.
            loadCache();
            this.pageIndex = 1;
            presenter.loadMessages(pageIndex, tabType);
        }
    }

    private void loadCache() {
        try {
            // Any failure to read or parse the cache is printed and ignored, so the network
            // request below still runs.
            String cacheData = DBHelper.getCacheDataByKey(cacheKey);
            MessageCenterBean cacheBean = GsonUtil.fromJson2(cacheData, MessageCenterBean.class);
            if (cacheBean != null) {
                if (cacheEnabled) {
                    // A fresh copy is passed so the merge can replace and sort rows without
                    // touching the parsed cache object's list.
                    List<MessageCenterBean.ContentBean> list = new ArrayList<>();
                    list.addAll(cacheBean.getContent());
                    loadRecentContacts(list, true, true);
                } else {
                    adapter.setNewData(cacheBean.getContent());
                    adapter.disableLoadMoreIfNotFullPage();
                    if (adapter.getData().size() == 0) {
                        loadingView.showEmpty();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessages(MessageCenterBean bean, boolean refresh) {
        // Load-more stays on while page_index is below total_page. For example, page 2 of 3 keeps
        // it on, and page 3 of 3 ends it.
        refreshView.finishRefresh();
        if (bean.getPage_index() < bean.getTotal_page()) {
            adapter.loadMoreComplete();
            adapter.setEnableLoadMore(true);
        } else {
            adapter.loadMoreEnd();
            adapter.setEnableLoadMore(false);
        }
        if (refresh) {
            // Only refresh results are cached, so the cache always holds the latest first page.
            DBHelper.insertCacheData(cacheKey, GsonUtil.toJson2(bean));
        }
        if (cacheEnabled) {
            if (refresh) {
                List<MessageCenterBean.ContentBean> list = new ArrayList<>();
                list.addAll(bean.getContent());
                loadRecentContacts(list, true, true);
            } else {
                // Later pages go to the merge without a copy and are appended. An empty page skips
                // the merge and adds nothing.
                List<MessageCenterBean.ContentBean> list = bean.getContent();
                if (list.size() > 0) {
                    loadRecentContacts(list, true, false);
                }
            }
        } else {
            if (refresh) {
                adapter.setNewData(bean.getContent());
                adapter.disableLoadMoreIfNotFullPage();
                if (adapter.getData().size() == 0) {
                    loadingView.showEmpty();
                }
            } else {
                // Without caching, an empty later page is still passed to addData.
                adapter.addData(bean.getContent());
            }
        }
    }

    /**
     * The adapter is updated inside the async SDK callback, not when this method returns. Each
     * session is matched only against team rows (types 1 and 6) with the same relate_id, and the
     * first match is replaced in place. Sessions with no matching row are not added, and sessions
     * that fail to convert are skipped.
     */
    private void loadRecentContacts(final List<MessageCenterBean.ContentBean> list, final boolean sort, final boolean isRefresh) {
        MsgService serviceClient = NIMClient.getService(MsgService.class);
        serviceClient.queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recentContactList, Throwable error) {
                if (list == null) return;
                if (recentContactList != null && recentContactList.size() > 0) {
                    for (RecentContact contact : recentContactList) {
                        MessageCenterBean.ContentBean teamContent = toContentBean(contact);
                        if (teamContent != null) {
                            int replaceIndex = -1;
                            for (int i = 0; i < list.size(); i++) {
                                MessageCenterBean.ContentBean inContent = list.get(i);
                                if (inContent.getMsg_type() == 1 || inContent.getMsg_type() == 6) {
                                    if (teamContent.getRelate_id().equals(inContent.getRelate_id())) {
                                        replaceIndex = i;
                                        break;
                                    }
                                }
                            }
                            if (replaceIndex > -1 && replaceIndex < list.size()) {
                                list.set(replaceIndex, teamContent);
                            }
                        }
                    }
                }
                if (sort) {
                    Collections.sort(list, timeComparator);
                }
                // A refresh replaces the whole list and shows the empty view if nothing is left; a
                // later page is appended.
                if (isRefresh) {
                    adapter.setNewData(list);
                    adapter.disableLoadMoreIfNotFullPage();
                    if (adapter.getData().size() == 0) {
                        loadingView.showEmpty();
                    }
                } else {
                    adapter.addData(list);
                }
            }
        });
    }

    /**
     * Sorts by create_time, newest first, by comparing o2 to o1. For times 100 and 200 the order
     * is 200, 100. Long.compare avoids the overflow a subtraction could cause.
     */
    private Comparator<MessageCenterBean.ContentBean> timeComparator = new Comparator<MessageCenterBean.ContentBean>() {
        @Override
        public int compare(MessageCenterBean.ContentBean o1, MessageCenterBean.ContentBean o2) {
            return Long.compare(o2.getCreate_time(), o1.getCreate_time());
        }
    };

    @Override
    public void clearMessages() {
        // Called when a load yields nothing. A failed later page undoes the increment and marks
        // load-more as failed so it can be retried. A failed page 1 stops the refresh spinner and
        // shows the empty view if the list is empty.
        if (pageIndex > 1) {
            pageIndex--;
            adapter.loadMoreFail();
        } else if (pageIndex == 1) {
            refreshView.finishRefresh();
            if (adapter.getData().size() == 0) {
                loadingView.showEmpty();
            }
        }
    }

    /**
     * True once any first load has started; it stays true afterwards.
     */
    public boolean isDataLoaded() {
        return dataLoaded;
    }

    //用最新的会话替换列表中的对应项并按时间重新排序
    public void onRecentContactsChanged(List<RecentContact> recentContactList) {
        // Null or empty input leaves the adapter untouched. Unlike loadRecentContacts, a row of
        // any type matches by relate_id. The matched row is removed, and the new row is appended
        // whether or not a match was found, so new sessions show up as new rows. The whole list is
        // then re-sorted.
        if (recentContactList != null && recentContactList.size() > 0) {
            List<MessageCenterBean.ContentBean> tempList = new ArrayList<>();
            tempList.addAll(adapter.getData());
            for (RecentContact contact : recentContactList) {
                int replaceIndex = -1;
                MessageCenterBean.ContentBean teamContent = toContentBean(contact);
                if (teamContent != null) {
                    for (int i = 0; i < tempList.size(); i++) {
                        MessageCenterBean.ContentBean content = tempList.get(i);
                        if (teamContent.getRelate_id().equals(content.getRelate_id())) {
                            replaceIndex = i;
                            break;
                        }
                    }
                    if (replaceIndex >= 0 && replaceIndex < tempList.size()) {
                        tempList.remove(replaceIndex);
                    }
                    tempList.add(teamContent);
                }
            }
            Collections.sort(tempList, timeComparator);
            adapter.replaceData(tempList);
        }
    }

    /**
     * Builds a team row from a session. It looks up the team by the session's contact id and reads
     * its server extension as JSON, with missing keys falling back to empty or zero. A missing
     * team or extension text that is not JSON is caught and yields null, which callers skip.
     */
    private MessageCenterBean.ContentBean toContentBean(RecentContact contact) {
        try {
            MessageCenterBean.ContentBean contentBean = new MessageCenterBean.ContentBean();
            String sessionId = contact.getContactId();
            Team team = NIMClient.getService(TeamService.class).queryTeamBlock(sessionId);
            String extension = team.getExtServer();
            JSONObject jsonObject = new JSONObject(extension);
            String serviceType = jsonObject.optString("service_type", "");
            int serviceTypeId = jsonObject.optInt("service_type_id", 0);
            long userId = jsonObject.optLong("user_id", 0);
            String userNick = jsonObject.optString("user_nick", "");
            String userAvatar = jsonObject.optString("user_avatar", "");
            String masterNick = jsonObject.optString("master_nick", "");
            String masterAvatar = jsonObject.optString("master_avatar", "");
            // Shows the numeric service type id and the service type joined by a colon.
            contentBean.setSub_title(serviceTypeId + ":" + serviceType);
            // Type 6 when isMyTeam is true, otherwise 1. Either way the tap handler treats the row
            // as a team chat, and read_tag 1 keeps it out of the server read path.
            contentBean.setMsg_type(team.isMyTeam() ? 6 : 1);
            contentBean.setRead_tag(1);
            // When the extension's user_id is the current user, the row shows the master's nick
            // and avatar; otherwise it shows the user's.
            if (userId == userManager.getUid()) {
                contentBean.setTitle(masterNick);
                contentBean.setImage(masterAvatar);
            } else {
                contentBean.setTitle(userNick);
                contentBean.setImage(userAvatar);
            }
            contentBean.setTeam_id(sessionId);
            contentBean.setRelate_id(sessionId);
            contentBean.setUnreadNum(contact.getUnreadCount());
            contentBean.setContent(MessageUtils.getRecentSummary(context, contact));
            // The session time becomes create_time, the value timeComparator sorts on.
            contentBean.setCreate_time(contact.getTime());
            return contentBean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
