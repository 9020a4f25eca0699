/*
 * Shows a paged list whose pages come from RxJava observables supplied by a listener and are
 * written straight into the item list of an RxDataListAdapter. A refresh requests page 1, replaces
 * the items and sets the next page to 2. A load-more requests the current page, appends it, and
 * moves on only when the page was not empty. Each result may be a plain List, a BaseDocList (its
 * docs) or a BaseList (its data), and both paths report back through the base view's completion
 * calls.
 */
package com.cyletec.librxutils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.cyletec.librecyclerview.DataListView;
import com.cyletec.librxutils.entity.BaseDocList;
import com.cyletec.librxutils.entity.BaseList;
import com.xuqiqiang.uikit.utils.ArrayUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.List;

public class RxDataListView extends DataListView {

    /**
     * Page number the next load-more will request; starts at 1, is set to 2 by each successful
     * refresh and goes up by one after each non-empty page.
     */
    private int mPage = 1;
    private boolean isForceNoMore = false;
    /**
     * A result of any other type leaves dataList null, so the adapter's items are simply cleared.
     */
    private Observer mRefreshDataObserver = new HandleObserver() {
        @Override
        public void onNext(Object data) {
            if (mAdapter instanceof RxDataListAdapter) {
                List dataList = null;
                if(data instanceof List){
                    dataList = (List) data;
                }else if(data instanceof BaseDocList){
                    dataList = ((BaseDocList)data).getDocs();
                }else if(data instanceof BaseList) {
                    dataList = ((BaseList)data).getData();
                }
                Log.d("_testd_", "RefreshData"+(dataList == null ? 0 : dataList.size()));
                List list = ((RxDataListAdapter) mAdapter).getItemList();
                // Clearing before adding makes a refresh replace the items rather than append to
                // them, and an empty page leaves the list empty.
                list.clear();
                if (!ArrayUtils.isEmpty(dataList)) {
                    list.addAll(dataList);
                }
            }
            onRefreshComplete();
            // A successful refresh has loaded page 1, so the next load-more asks for page 2.
            mPage = 2;
            // With the flag set, a successful refresh also passes true to onLoadMoreComplete, the
            // same value the load path passes for an empty page.
            if(isForceNoMore){
                onLoadMoreComplete(true);
            }
        }

        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
            onRefreshError();
        }
    };

    private Observer mLoadDataObserver = new HandleObserver() {
        @Override
        public void onNext(Object data) {
            if (mAdapter instanceof RxDataListAdapter) {
                List dataList = null;
                if(data instanceof List){
                    dataList = (List) data;
                }else if(data instanceof BaseDocList){
                    dataList = ((BaseDocList)data).getDocs();
                }else if(data instanceof BaseList) {
                    dataList = ((BaseList)data).getData();
                }
                Log.d("_testd_", "LoadData"+(dataList == null ? 0 : dataList.size()));
                List list = ((RxDataListAdapter) mAdapter).getItemList();
                if (!ArrayUtils.isEmpty(dataList)) {
                    list.addAll(dataList);
                }
            }
            // isEmpty means no more pages and is computed apart from the adapter branch; a Boolean
            // result is taken as the flag itself, and any other unrecognised value leaves it
            // false.
            boolean isEmpty = false;
            if(data instanceof List){
                isEmpty = ArrayUtils.isEmpty((List) data);
            }
            if(data instanceof BaseDocList){
                isEmpty = ArrayUtils.isEmpty(((BaseDocList)data).getDocs());
            }
            if(data instanceof BaseList) {
                isEmpty = ArrayUtils.isEmpty(((BaseList)data).getData());
            } else if(data instanceof Object[]){
                isEmpty = ArrayUtils.isEmpty((Object[]) data);
            } else if(data instanceof Boolean){
                isEmpty = (Boolean) data;
            }
            onLoadMoreComplete(isEmpty);
            // Example: with mPage at 3, an empty page 3 keeps mPage at 3 so the next load-more
            // asks for it again, while a page of ten items moves it to 4.
            if(!isEmpty){
                mPage++;
            }
        }

        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
            onLoadMoreError();
        }
    };

    public RxDataListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing in this class clears the flag again.
     */
    public void setForceNoMore(){
        this.isForceNoMore = true;
    }

    public RxDataListView(Context context) {
        this(context, null);
    }

    public RxDataListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * One listener serves both paths and tells them apart by its isRefresh argument.
     */
    public void setData(DataListener listener) {
        setRefreshData(listener);
        setLoadMore(listener);
    }

    public void setRefreshData(DataListener listener) {
        setRefreshData(() -> {
            // A refresh always requests page 1. mPage is reset only when it succeeds, so after a
            // failed refresh load-more goes on from the page the kept items reached.
            listener.fetchData(true, 1).subscribe(mRefreshDataObserver);
        });
    }

    public void setLoadMore(DataListener listener) {
        setLoadMore(() -> {
            // mPage is read when the load-more runs, not when the listener is set.
            listener.fetchData(false, mPage).subscribe(mLoadDataObserver);
        });
    }

    /**
     * For sources without paging: each result goes through the refresh observer, so it replaces
     * the items and sets mPage to 2.
     */
    public void setData(DisposableListener listener) {
        setData(() -> {
            listener.fetchData().subscribe(mRefreshDataObserver);
        });
    }

    public interface DataListener {
        Observable fetchData(boolean isRefresh, int page);
    }

    public interface DisposableListener {
        Observable fetchData();
    }
}
