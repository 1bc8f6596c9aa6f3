/*
 * Shows a list of article columns with an advert flipper header, chosen by the cact value in the
 * launching intent. init sets activity2, reads the extras and starts loadColumns. loadColumns
 * picks a flipper code and card type from cact, then asks CardBusiness for the columns after 300
 * ms. A successful load replaces columns and builds a fresh adapter. Empty results and
 * pull-to-refresh go through ArticleHandler messages, and showState switches between the loading,
 * error, empty and content panels. onDestroy tears down the flipper, adapter, native ad loader and
 * Glide memory cache.
 */
package net.bravidor.module.assistant.article;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.dalneno.common.log.LogUtil;
import com.dalneno.common.task.TaskCallback;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.stats.NetworkStatus;
import net.bravidor.module.assistant.Flipper.AdFlipperView;
import net.bravidor.module.assistant.article.adapter.ArticleAdapter;
import net.bravidor.module.assistant.article.bean.CardInfo;
import net.bravidor.module.assistant.article.bean.ColumnsInfo;
import net.bravidor.module.assistant.article.listener.ItemClickListener;
import net.bravidor.module.assistant.business.ArticleBusiness;
import net.bravidor.module.assistant.business.CardBusiness;
import net.bravidor.module.assistant.business.IntentHelper;
import net.bravidor.module.assistant.business.NativeAdLoader;
import net.bravidor.module.assistant.storage.AssistantConstants;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.TitleBarHelper;

public class ArticleActivity extends BaseActivity implements ItemClickListener {

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipe_refresh_layout;

    @BindView(R.id.title)
    TextView tv_title;

    @BindView(R.id.Toolbar_main)
    View Toolbar_main;

    @BindView(R.id.view_loading)
    View view_loading;

    @BindView(R.id.ll_net_error)
    View ll_net_error;

    @BindView(R.id.ll_net_error_button)
    View ll_net_error_button;

    @BindView(R.id.ll_data_empty)
    View ll_data_empty_view;


    private LinearLayoutManager layoutManager;
    ArticleAdapter adapter;
    /**
     * Starts as an empty instance and is replaced only by a non-null, non-empty load result, so it
     * never holds null.
     */
    ColumnsInfo columns = new ColumnsInfo();
    private AdFlipperView flipper ;
    /**
     * Set to this in init; used as the Context for the flipper, the business singletons and the
     * adapter.
     */
    private Activity activity2;

    /**
     * Built in a field initializer, so it uses the looper of the thread that constructs the
     * activity, which is the main thread for activities.
     */
    ArticleHandler handler = new ArticleHandler();

    String title;
    /**
     * Only 10, 11, 25 and 24 start a request. Any other value, including 0 when the extra is
     * missing, leaves the loading panel showing.
     */
    int cact;
    View flipperView;

    /**
     * Stays -1 until loadColumns maps cact to one of 1005 to 1008; it is sent with the request and
     * passed to the adapter.
     */
    int cardType = -1;

    // state: 0 loading, 2 error, 3 empty, otherwise content
    private void showState(int state) {
        // Does nothing while any panel field is null, as it is after the bindings are released.
        if (ll_net_error == null || mSwipe_refresh_layout == null || view_loading == null || ll_data_empty_view == null) {
            return;
        }
        // Being offline overrides the requested state, so even state 1 shows the error panel when
        // the network is down.
        if (!NetworkStatus.isNetworkAvailable(this)) {
            ll_net_error.setVisibility(View.VISIBLE);
            mSwipe_refresh_layout.setVisibility(View.GONE);
            view_loading.setVisibility(View.GONE);
        } else if (state == 3) {
            ll_data_empty_view.setVisibility(View.VISIBLE);
            mSwipe_refresh_layout.setVisibility(View.GONE);
            view_loading.setVisibility(View.GONE);
        } else if (state == 2) {
            ll_net_error.setVisibility(View.VISIBLE);
            mSwipe_refresh_layout.setVisibility(View.GONE);
            view_loading.setVisibility(View.GONE);
        } else if (state == 0) {
            setLoading(true);
        } else {
            setLoading(false);
        }
    }

    /**
     * Routes UI work through ArticleHandler so it runs on the handler's looper even when called
     * from a task callback.
     */
    private void postMessage(int tag, int value) {
        Message msg = new Message();
        msg.what = tag;
        msg.arg1 = value;
        handler.sendMessage(msg);
    }

    private void setLoading(boolean loading) {
        // A retry or refresh leaves the error and empty panels of the last load.
        ll_net_error.setVisibility(View.GONE);
        ll_data_empty_view.setVisibility(View.GONE);
        // Loading and content exclude each other: the spinner replaces the list, and the list
        // replaces the spinner.
        if (loading) {
            view_loading.setVisibility(View.VISIBLE);
            mSwipe_refresh_layout.setVisibility(View.GONE);
        } else {
            view_loading.setVisibility(View.GONE);
            mSwipe_refresh_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The branches differ only in flipper code and card type: 10 gives codeShop and 1005, 11 gives
     * codeMusic and 1006, 25 gives codeBook and 1007, and 24 gives codeSearch and 1008. The
     * previous flipper is destroyed before any replacement, and flipperView is reset before the
     * delayed request, so the next adapter gets the new header.
     */
    private void loadColumns() {
        showState(0);
        if (flipper != null) {
            flipper.destroy();
        }
        // This local Handler shadows the field and only serves to delay the request by 300 ms on
        // the calling thread's looper.
        Handler handler = new Handler();
        if (cact == 10) {
            flipper = new AdFlipperView(activity2, AssistantConstants.codeShop);
            flipperView = flipper.createView();
            cardType = 1005;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // cardType is read when the delayed runnable runs, not when it was posted.
                    CardBusiness.getInstance(activity2)
                            .requestArticleData("http://ag.appservice.example/api/article/cloumns", 1, cardType, new TaskCallback<ColumnsInfo>() {
                                @Override
                                public void onFailed(Exception e) {
                                    // Shows the error panel, or the offline panel if the network
                                    // is down at that moment.
                                    showState(2);
                                }

                                @Override
                                public void onSuccess(ColumnsInfo columns) {
                                    // A null result is only logged, and the loading panel stays
                                    // visible.
                                    if (columns != null) {
                                        // An empty list keeps the previous columns and shows the
                                        // empty panel through message 1003.
                                        if (columns.getData().size() > 0) {
                                            ArticleActivity.this.columns = columns;
                                            bindAdapter();
                                        } else {
                                            postMessage(1003, 0);
                                        }
                                    } else {
                                        LogUtil.e("sb", "empty");
                                    }
                                }
                            });
                }
            }, 300);
        } else if (cact == 11) {
            // Same flow as the cact 10 branch, using the music flipper code and card type 1006.
            flipper = new AdFlipperView(activity2, AssistantConstants.codeMusic);
            flipperView = flipper.createView();
            cardType = 1006;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardBusiness.getInstance(activity2)
                            .requestArticleData("http://ag.appservice.example/api/article/cloumns", 1, cardType, new TaskCallback<ColumnsInfo>() {
                                @Override
                                public void onFailed(Exception e) {
                                    showState(2);
                                }

                                @Override
                                public void onSuccess(ColumnsInfo columns) {
                                    if (columns != null) {
                                        if (columns.getData().size() > 0) {
                                            ArticleActivity.this.columns = columns;
                                            bindAdapter();
                                        } else {
                                            postMessage(1003, 0);
                                        }
                                    } else {
                                        LogUtil.e("sb", "empty");
                                    }
                                }
                            });
                }
            }, 300);
        } else if (cact == 25) {
            // Same flow as the cact 10 branch, using the book flipper code and card type 1007.
            flipper = new AdFlipperView(activity2, AssistantConstants.codeBook);
            flipperView = flipper.createView();
            cardType = 1007;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardBusiness.getInstance(activity2)
                            .requestArticleData("http://ag.appservice.example/api/article/cloumns", 1, cardType, new TaskCallback<ColumnsInfo>() {
                                @Override
                                public void onFailed(Exception e) {
                                    showState(2);
                                }

                                @Override
                                public void onSuccess(ColumnsInfo columns) {
                                    if (columns != null) {
                                        if (columns.getData().size() > 0) {
                                            ArticleActivity.this.columns = columns;
                                            bindAdapter();
                                        } else {
                                            postMessage(1003, 0);
                                        }
                                    } else {
                                        LogUtil.e("sb", "empty");
                                    }
                                }
                            });
                }
            }, 300);
        } else if (cact == 24) {
            // Same flow as the cact 10 branch, using the search flipper code and card type 1008.
            flipper = new AdFlipperView(activity2, AssistantConstants.codeSearch);
            flipperView = flipper.createView();
            cardType = 1008;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardBusiness.getInstance(activity2)
                            .requestArticleData("http://ag.appservice.example/api/article/cloumns", 1, cardType, new TaskCallback<ColumnsInfo>() {
                                @Override
                                public void onFailed(Exception e) {
                                    showState(2);
                                }

                                @Override
                                public void onSuccess(ColumnsInfo columns) {
                                    if (columns != null) {
                                        if (columns.getData().size() > 0) {
                                            ArticleActivity.this.columns = columns;
                                            bindAdapter();
                                        } else {
                                            postMessage(1003, 0);
                                        }
                                    } else {
                                        LogUtil.e("sb", "empty");
                                    }
                                }
                            });
                }
            }, 300);
        }
    }

    /**
     * ButterKnife binds this to the retry button; it restarts the full load, including a new
     * flipper.
     */
    @OnClick(R.id.ll_net_error_button)
    public void Refrash() {
        loadColumns();
    }


    /**
     * Both 1002 and 1003 stop the swipe spinner, so a pull-to-refresh ends on either outcome.
     * Unknown codes are ignored.
     */
    class ArticleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002: // columns loaded
                    if (adapter != null) {
                        adapter.refreshData();
                    }
                    if (mSwipe_refresh_layout != null) {
                        mSwipe_refresh_layout.setRefreshing(false);
                    }
                    showState(1);
                    break;
                case 200: // data changed
                    // Unlike 1002, this case does not check adapter for null, so 200 may only be
                    // posted after bindAdapter has run.
                    adapter.notifyDataSetChanged();
                    break;
                case 1001: // reload
                    loadColumns();
                    break;
                case 1003: // no columns
                    if (mSwipe_refresh_layout != null) {
                        mSwipe_refresh_layout.setRefreshing(false);
                    }
                    showState(3);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * activity2 must be set before initData, because loadColumns passes it to the flipper and the
     * business calls.
     */
    @Override
    protected void init() {
        activity2 = this;
        initData();

        mSwipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes through message 1001 instead of calling loadColumns directly; the
                // spinner stops when 1002 or 1003 arrives.
                postMessage(1001, 0);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity2));
        layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addItemDecoration(AppUtils.createListDivider());
    }


    /**
     * The clicked view must carry its CardInfo as a tag under R.id.card_item_title, and views
     * without that tag are ignored. The card's event type and target URL decide where IntentHelper
     * navigates.
     */
    @Override
    public void onItemClick(View view, int position) {
        CardInfo card = (CardInfo) view.getTag(R.id.card_item_title);
        if (card != null) {
            CardInfo.Event event = card.getEvent();
            IntentHelper.jumpByAction(this, event.getType(), event.getTargetUrl(), card.getTitle());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article;
    }

    /**
     * 初始化数据
     */
    void initData() {
        Bundle bundle = getIntent().getExtras();
        cact = bundle.getInt("bundle_key_cact");
        title = bundle.getString("bundle_key_title");
        Toolbar_main.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        TitleBarHelper.setTitle(this, title);
        if (!NetworkStatus.isNetworkAvailable(this)) {

        }
        loadColumns();
    }

    /**
     * A new adapter is created on every successful load, replacing the old one, using the flipper
     * view from the latest loadColumns call. Posting 1002 then switches to content. A load that
     * returns after the activity is destroyed binds nothing.
     */
    void bindAdapter() {
        if (mRecyclerView == null) {
            return;
        }
        // Each successful load builds a new adapter from the current columns and cardType rather
        // than updating the old one.
        adapter = new net.bravidor.module.assistant.article.adapter.ArticleAdapter(activity2, columns, cardType);
        adapter.setFlipperView(flipperView);
        adapter.setItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
        postMessage(1002, 0);
    }

    /**
     * The native ad loader is cleared only when an adapter exists, that is, after at least one
     * load succeeded. ArticleBusiness is cleared and Glide's memory cache emptied on every
     * destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flipper != null) {
            flipper.destroy();
        }
        if (adapter != null) {
            NativeAdLoader.getInstance(activity2).clearInstance();
            adapter.destroy();
            adapter = null;
        }
        ArticleBusiness.getInstance(activity2).clear();
        Glide.get((Context) this).clearMemory();
    }


}
