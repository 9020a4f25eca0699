/*
 * A list widget that wraps an XRecyclerView together with a LoadingView overlay, and switches
 * between loading, empty, error and content states from callbacks the caller triggers. The
 * constructor reads tip texts, flags and colours from XML attributes, inflates the layout and
 * registers itself as the recycler's loading listener, with pull refresh and load-more off.
 * setRefreshData and setLoadMore turn those features on and store the Runnables that onRefresh and
 * onLoadMore run. Once the data arrives, the caller reports the result through the on...Complete
 * or on...Error methods. Those methods read the adapter's item count, so setAdapter must come
 * first; with no adapter they return without doing anything.
 */
package com.cyletec.librecyclerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.xuqiqiang.uikit.utils.DisplayUtils;
import com.xuqiqiang.uikit.view.LoadingView;

public class DataListView extends RelativeLayout implements XRecyclerView.LoadingListener {
    private LoadingView mLoadingView;
    private XRecyclerView mRecyclerView;
    protected RecyclerView.Adapter mAdapter;
    /**
     * These default tip texts are used unless the matching XML attribute holds a non-empty string.
     */
    private String mTipTextEmpty = "这里空空如也～";
    private String mTipTextLoading = "正在加载中～";
    private String mTipTextError = "网络不太顺，请检查网络设置～";
    /**
     * The three flags decide whether the recycler's header or footer gets its own "complete" call
     * after loading, refreshing or loading more; otherwise only the overlay or a reset closes it.
     */
    private boolean showTipTextLoading = false;
    private boolean showTipTextRefresh = true;
    private boolean showTipTextLoadMore = true;
    private Context context;
    private Context mContext;
    /**
     * This holds the wrapped task built by setData, not the caller's Runnable itself; pull refresh
     * and the loading view's fetch both go through it.
     */
    private Runnable mRefreshData;
    private Runnable mLoadMore;

    public DataListView(Context context) {
        this(context, null);
    }

    public DataListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Every attribute is read before recycle() releases the TypedArray, so the header and
        // footer colours are kept in locals until the views exist.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DataListView, 0, 0);
        String tipTextEmpty = typedArray.getString(R.styleable.DataListView_tipTextEmpty);
        if (!TextUtils.isEmpty(tipTextEmpty)) {
            mTipTextEmpty = tipTextEmpty;
        }
        String tipTextLoading = typedArray.getString(R.styleable.DataListView_tipTextLoading);
        if (!TextUtils.isEmpty(tipTextLoading)) {
            mTipTextLoading = tipTextLoading;
        }
        String tipTextError = typedArray.getString(R.styleable.DataListView_tipTextError);
        if (!TextUtils.isEmpty(tipTextError)) {
            mTipTextError = tipTextError;
        }
        // The default of -1 means the recycler's own drag rate is kept unless the XML gives a
        // positive scale.
        float pullDistanceScale = typedArray.getFloat(R.styleable.DataListView_pullDistanceScale, -1);
        setShowTipTextLoading(typedArray.getBoolean(R.styleable.DataListView_showTipTextLoading, showTipTextLoading));
        setShowTipTextRefresh(typedArray.getBoolean(R.styleable.DataListView_showTipTextRefresh, showTipTextRefresh));
        setShowTipTextLoadMore(typedArray.getBoolean(R.styleable.DataListView_showTipTextLoadMore, showTipTextLoadMore));

        int backgroundColorNormal = typedArray.getColor(R.styleable.DataListView_headerBackgroundColorNormal, 0xfff3f5f4);
        int backgroundColorDone = typedArray.getColor(R.styleable.DataListView_headerBackgroundColorDone, 0xffb3c5ff);
        int refreshStatusTextColor = typedArray.getColor(R.styleable.DataListView_headerRefreshStatusTextColor, 0xff666666);
        int backgroundColor = typedArray.getColor(R.styleable.DataListView_footerBackgroundColor, Color.WHITE);
        int textColor = typedArray.getColor(R.styleable.DataListView_footerTextColor, Color.BLACK);
        typedArray.recycle();

        this.context = context;
        // Inflating with this as the root attaches the layout to this view, so rootView is this
        // view and the lookups below search the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.data_list_view, this);
        mLoadingView = rootView.findViewById(R.id.loading_view);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mLoadingView.bindView(mRecyclerView);
        // Both gestures stay off until setRefreshData or setLoadMore supply a task, so a pull
        // never fires onRefresh with nothing to run.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);

        if (pullDistanceScale > 0) {
            mRecyclerView.setDragRate(pullDistanceScale);
        }
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(0);

        ArrowRefreshHeader arrowRefreshHeader = mRecyclerView.getDefaultRefreshHeaderView();
        arrowRefreshHeader.setBackgroundColorNormal(backgroundColorNormal);
        arrowRefreshHeader.setBackgroundColorDone(backgroundColorDone);
        arrowRefreshHeader.setDoneTime(1500);
        arrowRefreshHeader.setRefreshStatusTextColorDone(Color.WHITE);
        arrowRefreshHeader.setRefreshStatusTextColor(refreshStatusTextColor);
        // The done-state header height is 40 dp converted to pixels for the current display; the
        // footer below uses the same value.
        arrowRefreshHeader.setRefreshHeaderHeightDone((int) DisplayUtils.dip2px(context, 40f));

        LoadingMoreFooter defaultFootView = mRecyclerView.getDefaultFootView();
        defaultFootView.setBackgroundColor(backgroundColor);
        defaultFootView.setTextColor(textColor);
        defaultFootView.setLoadingHint("加载中...");
        defaultFootView.setNoMoreHint("已加载全部数据～");
        ViewGroup.LayoutParams layoutParams = defaultFootView.getLayoutParams();
        layoutParams.height = (int) DisplayUtils.dip2px(context, 40f);
        defaultFootView.setLayoutParams(layoutParams);
        mRecyclerView.setLimitNumberToCallLoadMore(2);
        mRecyclerView.setLoadingListener(this);
    }

    public void setShowTipTextLoading(boolean showTipTextLoading) {
        this.showTipTextLoading = showTipTextLoading;
    }

    public void setShowTipTextRefresh(boolean showTipTextRefresh) {
        this.showTipTextRefresh = showTipTextRefresh;
    }

    public void setShowTipTextLoadMore(boolean showTipTextLoadMore) {
        this.showTipTextLoadMore = showTipTextLoadMore;
    }

    /**
     * Only false changes anything: it swaps the done colours for the normal grey ones, shortens
     * the done time to 200 ms and passes -1 as the done height. Passing true leaves the current
     * header settings in place.
     */
    public void setShowTopTip(boolean showTopTip) {
        if (!showTopTip) {
            ArrowRefreshHeader arrowRefreshHeader = mRecyclerView.getDefaultRefreshHeaderView();
            arrowRefreshHeader.setBackgroundColorDone(0xfff3f5f4);
            arrowRefreshHeader.setRefreshStatusTextColorDone(0xff666666);
            arrowRefreshHeader.setDoneTime(200);
            arrowRefreshHeader.setRefreshHeaderHeightDone(-1);
        }
    }

    /**
     * This puts back the same header values the constructor sets, except the normal status text
     * colour.
     */
    public void setDarkArrowRefreshHeader() {
        ArrowRefreshHeader arrowRefreshHeader = mRecyclerView.getDefaultRefreshHeaderView();
        arrowRefreshHeader.setBackgroundColorNormal(0xfff3f5f4);
        arrowRefreshHeader.setBackgroundColorDone(0xffb3c5ff);
        arrowRefreshHeader.setDoneTime(1500);
        arrowRefreshHeader.setRefreshStatusTextColorDone(Color.WHITE);
        arrowRefreshHeader.setRefreshHeaderHeightDone((int) DisplayUtils.dip2px(context, 40f));
    }

    /**
     * The caller's task is wrapped so it only runs once an adapter exists, and the loading overlay
     * shows first when the list is empty. With 0 items it shows the loading tip and then fetches;
     * with 5 items it fetches silently.
     */
    public void setData(Runnable data) {
        mRefreshData = new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    return;
                }
                if (mAdapter.getItemCount() == 0) {
                    showLoading();
                }
                data.run();
            }
        };
        mLoadingView.setFetchData(mRefreshData);
    }

    /**
     * This uses the same wrapped task as setData and also enables pull-to-refresh, so a pull
     * reaches it through onRefresh.
     */
    public void setRefreshData(Runnable data) {
        setData(data);
        mRecyclerView.setPullRefreshEnabled(true);
    }

    /**
     * Unlike refresh, the load-more task is stored unwrapped and runs even when no adapter is set.
     */
    public void setLoadMore(Runnable data) {
        mLoadMore = data;
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    @Override
    public void onRefresh() {
        if (mRefreshData != null) {
            mRefreshData.run();
        }
    }

    @Override
    public void onLoadMore() {
        if (mLoadMore != null) {
            mLoadMore.run();
        }
    }

    /**
     * This refreshes the adapter and then picks one of three outcomes. With no items it shows the
     * empty tip. If the overlay is still up (a first load), it closes the overlay. Otherwise the
     * data came from a pull, and the header is completed or just reset. Both non-empty branches
     * clear the no-more flag, so load-more can fire again after a refresh.
     */
    public void onRefreshComplete() {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            mLoadingView.showEmpty(mTipTextEmpty);
        } else if (mLoadingView.isShowing()) {
            mLoadingView.onComplete();
            mRecyclerView.setNoMore(false);
            // A first load under the overlay closes the recycler's header as well only when
            // showTipTextLoading is set.
            if (showTipTextLoading) {
                mRecyclerView.refreshComplete();
            }
        } else {
            if (showTipTextRefresh) {
                mRecyclerView.refreshComplete();
            } else {
                mRecyclerView.refreshReset();
            }
            mRecyclerView.setNoMore(false);
        }
    }

    /**
     * An empty list has nothing to keep on screen, so it shows the full error tip; otherwise the
     * header reports the error over the old items.
     */
    public void onRefreshError() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getItemCount() == 0) {
            showError();
        } else {
            mRecyclerView.refreshError();
        }
    }

    /**
     * The caller passes noMore as true once the last page has been added, so the footer stops
     * asking for more pages.
     */
    public void onLoadMoreComplete(boolean noMore) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() == 0) {
            mLoadingView.showEmpty(mTipTextEmpty);
        } else {
            if (showTipTextLoadMore) {
                mRecyclerView.loadMoreComplete();
            }
            mRecyclerView.setNoMore(noMore);
        }
    }

    /**
     * With no items the empty tip is shown rather than the error tip; with items the footer alone
     * reports the failure.
     */
    public void onLoadMoreError() {
        if (mAdapter == null) {
            return;
        }
        if (mAdapter.getItemCount() == 0) {
            mLoadingView.showEmpty(mTipTextEmpty);
        } else {
            mRecyclerView.loadMoreError();
        }
    }

    public void showEmpty() {
        mLoadingView.showEmpty(mTipTextEmpty);
    }

    public void showLoading() {
        mLoadingView.showLoading(mTipTextLoading);
    }

    public void showError() {
        mLoadingView.showError(mTipTextError);
    }

    public void showError(Runnable retryTask) {
        mLoadingView.showError(mTipTextError, retryTask);
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    /**
     * This uses the constructor's context and a vertical layout; the FromEnd variant below also
     * stacks items from the bottom.
     */
    public void initLinearLayoutManager() {
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(mLayoutManager);
    }

    public void initLinearLayoutManagerFromEnd() {
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this.context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.setStackFromEnd(true);
        setLayoutManager(mLayoutManager);
    }

    /**
     * This must run before any data callback, since every completion and error method returns
     * early while mAdapter is null.
     */
    public void setAdapter(RecyclerView.Adapter mAdapter) {
        this.mAdapter = mAdapter;
        mRecyclerView.setAdapter(mAdapter);
    }

    public XRecyclerView recyclerView() {
        return mRecyclerView;
    }

    public void destroy() {
        mRecyclerView.destroy();
    }

    /**
     * XRecyclerView cleanup runs when the view leaves the window with its finishing activity. A
     * view that is only detached and attached again keeps its header and footer working.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            destroy();
        }
    }
}
