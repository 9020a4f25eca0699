/*
 * Shows the user's saved camera shortcuts in a two-column grid, capped at four, with an extra add
 * cell and a title-bar add action. fetchData reads the id list stored under "shortcutIds" and each
 * "shortcut_<id>" JSON entry into mShortcutEntity. The adapter, the touch helper and the
 * menu-colour checks all share that list. Edits come back as EventBus events handled by
 * onGetMessage. Dragging an item onto the delete area goes through TouchAdapter, which asks for
 * confirmation in a dialog; removeShortcutEntity then clears the cache entries and the launcher
 * shortcuts.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.main.component.GuideHelper;
import com.ixretia.tagphoto.mvp.view.main.component.PhotoWidgetProvider;
import com.ixretia.tagphoto.mvp.view.user.adapter.ShortcutAdapter;
import com.cyletec.librecyclerview.DataListView;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.cyletec.librxutils.entity.BaseEvent;
import com.xuqiqiang.uikit.requester.ActivityRequester;
import com.xuqiqiang.uikit.requester.utils.ShortcutUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.Utils;
import com.xuqiqiang.uikit.view.dialog.BaseDialog;
import com.xuqiqiang.view.touch.RecyclerTouchHelper;
import com.xuqiqiang.view.touch.TouchListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShortcutActivity extends BaseActivity<IPresenter> implements TouchListener {
    @BindView(R.id.data_list)
    DataListView mDataListView;
    @BindView(R.id.ll_delete)
    View llDelete;
    @BindView(R.id.tv_menu)
    TextView tvMenu;
    private ShortcutAdapter mShortcutAdapter;
    /**
     * One list instance is shared with the adapter and with TouchAdapter.getDataList, so it is
     * changed in place and never reassigned.
     */
    private final List<ShortcutEntity> mShortcutEntity = new ArrayList<>();
    private RecyclerTouchHelper mRecyclerTouchHelper;
    /**
     * Parsed from the "shortcutIds" cache entry in fetchData and null until that load runs; the
     * order of the ids sets the display order.
     */
    private List<Integer> mShortcutIds;

    public static void start(Context context) {
        Intent intent = new Intent(context, ShortcutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Sets the pull header's finished state: its text, background and text colours, a text
        // size of 12, and a display time of 3000 ms.
        ArrowRefreshHeader defaultRefreshHeaderView = mDataListView.recyclerView().getDefaultRefreshHeaderView();
        defaultRefreshHeaderView.setTextDone("为日常使用的场景拍照操作创建快捷方式");
        defaultRefreshHeaderView.setBackgroundColorDone(0xfffafbfb);
        defaultRefreshHeaderView.setDoneTime(3000);
        defaultRefreshHeaderView.setRefreshStatusTextColorDone(0xffcbcecf);
        defaultRefreshHeaderView.setRefreshStatusTextSize(12);

        mDataListView.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        mShortcutAdapter = new ShortcutAdapter(this, mShortcutEntity);
        // A position inside the list opens that shortcut for editing. Any position at or past the
        // list size is the add cell, which opens creation only while fewer than four shortcuts
        // exist.
        mShortcutAdapter.setOnItemClickListener((v, position) -> {
            if (position < mShortcutEntity.size()) {
                ShortcutCreateActivity.start(this, mShortcutEntity.get(position), 14129);
            } else {
                if (mShortcutEntity.size() >= 4) {
                    showMessage("最多添加4个，请长按拖动删除后添加");
                } else {
                    ShortcutCreateActivity.start(this, 14129);
                }
            }
        });
        mDataListView.setAdapter(mShortcutAdapter);
        // The loading state stays until fetchData's result arrives and the delayed
        // onRefreshComplete runs.
        mDataListView.showLoading();

        setTitleMenuText("添加", 15, 0xff00a169, v -> {
            if (mShortcutEntity.size() >= 4) {
                showMessage("最多添加4个，请长按拖动删除后添加");
            } else {
                ShortcutCreateActivity.start(this, 14129);
            }
        });
        // The menu colour shows whether adding is still possible: the first colour while there are
        // fewer than four entries, the second at four or more. The same check is repeated after
        // every change to the list.
        tvMenu.setTextColor(mShortcutEntity.size() < 4 ? 0xff00a169 : 0xffcbcecf);

        // Must exist before any touch arrives, because dispatchTouchEvent calls it without a null
        // check.
        mRecyclerTouchHelper = new RecyclerTouchHelper(mDataListView.recyclerView());
        mRecyclerTouchHelper.setAdapter(new TouchAdapter());
        fetchData();
    }

    private void fetchData() {
        RxUtils.observable(() -> {
            List<ShortcutEntity> entities = new ArrayList<>();
            Gson gson = new Gson();
            String shortcutIds = Cache.readString("shortcutIds", null);
            // A missing or empty entry, or JSON that fails to parse, leaves an empty id list, so
            // the screen shows no shortcuts.
            if (TextUtils.isEmpty(shortcutIds)) {
                mShortcutIds = new ArrayList<>();
            } else {
                try {
                    mShortcutIds = gson.fromJson(shortcutIds, new TypeToken<List<Integer>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    mShortcutIds = new ArrayList<>();
                }
            }
            // Each id names its own cache key; a stored value of [3,7] reads "shortcut_3" and then
            // "shortcut_7". Null ids, missing entries and entries that fail to parse are skipped,
            // so the result can be shorter than the id list.
            for (Integer id : mShortcutIds) {
                if (id == null) {
                    continue;
                }
                String shortcutData = Cache.readString("shortcut_" + id, null);
                if (TextUtils.isEmpty(shortcutData)) {
                    continue;
                }
                ShortcutEntity entity;
                try {
                    entity = gson.fromJson(shortcutData, ShortcutEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    entity = null;
                }
                if (entity != null) {
                    entities.add(entity);
                }
            }
            return entities;
        }, this, null).subscribe(new HandleSubscriber<List<ShortcutEntity>>() {
            @Override
            public void onNext(List<ShortcutEntity> entities) {
                // Appends to the shared list, which is still empty here because initData is the
                // only caller of fetchData.
                mShortcutEntity.addAll(entities);
                tvMenu.setTextColor(mShortcutEntity.size() < 4 ? 0xff00a169 : 0xffcbcecf);

                // After 100 ms on the main handler the loading state ends. The guide is scheduled
                // 4000 ms later only if there are entries to point at. Its callback is removed on
                // destroy, so it cannot run against a finished activity.
                Utils.mMainHandler.postDelayed(() -> {
                    mDataListView.onRefreshComplete();
                    mDataListView.setShowTipTextLoading(false);
                    if (!ArrayUtils.isEmpty(mShortcutEntity)) {
                        Runnable runnable = () -> GuideHelper.getInstance().checkGuideShortcut2(ShortcutActivity.this, mDataListView.recyclerView());
                        Utils.mMainHandler.postDelayed(runnable, 4000);
                        ActivityRequester.postOnDestroyed(ShortcutActivity.this, () -> Utils.mMainHandler.removeCallbacks(runnable));
                    }
                }, 100);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Object message) {
        // Only a BaseEvent with code 4 is handled, and its data is cast to ShortcutEntity; all
        // other messages are ignored.
        if (message instanceof BaseEvent && ((BaseEvent) message).getCode() == 4) {
            ShortcutEntity data = (ShortcutEntity) ((BaseEvent) message).getData();
            if (data != null) {
                // indexOf relies on ShortcutEntity.equals. A match is an edit and is replaced at
                // the same position. Otherwise the entity is appended and its id recorded; with
                // two entries, a new one goes to index 2.
                int index = mShortcutEntity.indexOf(data);
                if (index >= 0) {
                    mShortcutEntity.remove(index);
                } else {
                    index = mShortcutEntity.size();
                    mShortcutIds.add(data.getId());
                }
                mShortcutEntity.add(index, data);
                mShortcutAdapter.notifyDataSetChanged();
                tvMenu.setTextColor(mShortcutEntity.size() < 4 ? 0xff00a169 : 0xffcbcecf);
            }
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_shortcut;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the drag helper takes an event, it is not passed on to the child views.
        if (mRecyclerTouchHelper.dispatchTouchEvent(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean removeShortcutEntity(int position) {
        // An empty id list or a negative position returns false, which the delete callback reports
        // as not deleted.
        if (ArrayUtils.isEmpty(mShortcutIds) || position < 0) {
            return false;
        }
        ShortcutEntity shortcutEntity = mShortcutEntity.get(position);
        // The id is found and removed by position, and the shorter list is written back, so the
        // next load no longer looks for it.
        int index = mShortcutIds.indexOf(shortcutEntity.getId());
        if (index >= 0) {
            mShortcutIds.remove(index);
            Cache.writeString("shortcutIds", new Gson().toJson(mShortcutIds));
        }
        // The entity's own cache entry and its pinned launcher shortcut are removed whether or not
        // its id was in the list.
        Cache.removeKey("shortcut_" + shortcutEntity.getId());
        ShortcutUtils.removeShortcut(this, "shortcut_" + shortcutEntity.getId(),
                shortcutEntity.getName(), CameraActivity1.class);
        // Dynamic shortcuts exist only from API 25 (N_MR1), so the dynamic id is cleared only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutUtils.removeDynamicShortcut(this, "shortcut_dynamic_" + shortcutEntity.getId());
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open guide takes the back press first.
        if (GuideHelper.getInstance().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Connects RecyclerTouchHelper to the shared list and to the delete area; item positions come
     * from each item view's tag.
     */
    public class TouchAdapter extends RecyclerTouchHelper.Adapter {

        @Override
        public List getDataList() {
            return mShortcutEntity;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder viewHolder) {
            int position = getItemPosition(viewHolder);
            // Excludes views without a position tag and the add cell, whose position is at or past
            // the list size, so only real shortcuts can be dragged.
            return position >= 0 && position < mShortcutEntity.size();
        }

        @Override
        public int getItemPosition(RecyclerView.ViewHolder viewHolder) {
            // Depends on the item view's tag holding its position as an Integer; an untagged view
            // gives -1.
            Integer position = (Integer) viewHolder.itemView.getTag();
            return position == null ? -1 : position;
        }

        @Override
        public View getDeleteView() {
            return llDelete;
        }

        @Override
        public void onDeleted(RecyclerView.ViewHolder viewHolder) {
            // Recomputes the menu colour from the current list size once the helper reports a
            // deletion.
            tvMenu.setTextColor(mShortcutEntity.size() < 4 ? 0xff00a169 : 0xffcbcecf);
        }

        @Override
        public void onRequestDelete(RecyclerView.ViewHolder viewHolder, RecyclerTouchHelper.OnDeleteCallback callback) {
            // An untagged view or the cancel button reports false to callback.onDelete. Confirming
            // reports the removal result once it has finished.
            int position = getItemPosition(viewHolder);
            if (position < 0) {
                callback.onDelete(false);
                return;
            }
            ShortcutEntity shortcutEntity = mShortcutEntity.get(position);
            new BaseDialog.Builder(ShortcutActivity.this)
                    .setTitle("删除")
                    .setMessage("是否删除“" + shortcutEntity.getName() + "”？")
                    .setPositiveButton("删除", 0xffd33636, (dialog, which) -> {
                        // Removal runs through RxUtils with a progress message. When it completes,
                        // the widget is refreshed, a result message is shown, and the helper is
                        // told whether the item was removed.
                        RxUtils.observable(() -> removeShortcutEntity(position), ShortcutActivity.this, "正在删除中")
                                .subscribe(new HandleSubscriber<Boolean>() {
                                    @Override
                                    public void onNext(Boolean removed) {
                                        PhotoWidgetProvider.notifyUpdate(ShortcutActivity.this);
                                        showMessage(removed ? "已删除" : "无法删除");
                                        callback.onDelete(removed);
                                    }
                                });
                        // The dialog closes at once, before the removal has completed.
                        dialog.cancel();
                    }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                callback.onDelete(false);
                dialog.cancel();
            }).create().show();
        }
    }
}
