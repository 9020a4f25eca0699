/*
 * A home-screen widget shows up to four saved shortcuts, each opening the camera with that
 * shortcut's id, or an add entry when none exist, plus a settings button. Two paths refresh it:
 * the system's onUpdate with explicit widget ids, and the app's own id-less broadcast from
 * notifyUpdate, handled in onReceive. Both call fetchData to reload mShortcutEntity from Cache and
 * then updateAppWidget to build one RemoteViews from that list, so the fetch must come first.
 * mLastUpdateTime lets onReceive skip a second refresh when onUpdate has just run.
 */
package com.ixretia.tagphoto.mvp.view.main.component;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.ShortcutEntity;
import com.ixretia.tagphoto.mvp.view.camera.activity.CameraActivity1;
import com.ixretia.tagphoto.mvp.view.user.activity.ShortcutActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.ShortcutCreateActivity;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.Cache;
import com.xuqiqiang.uikit.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PhotoWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "PhotoWidgetProvider";
    private static final String ACTION_APPWIDGET_UPDATE
            = "android.appwidget.action.APPWIDGET_UPDATE";

    /**
     * Rebuilt by each fetchData in stored order; entry i fills widget slot i.
     */
    private List<ShortcutEntity> mShortcutEntity = new ArrayList<>();
    /**
     * Loaded once per instance on first use and indexed by ShortcutEntity.getType().
     */
    private Integer[] mSceneIcons;
    /**
     * Set by onUpdate and read by onReceive right after super.onReceive returns.
     */
    private long mLastUpdateTime;

    /**
     * Slot i uses entry i of each of these three parallel arrays, so the widget has four slots.
     */
    private static final int[] mShortcutIds = {
            R.id.ll_shortcut_1
            , R.id.ll_shortcut_2
            , R.id.ll_shortcut_3
            , R.id.ll_shortcut_4
    };
    private static final int[] mShortcutImageIds = {
            R.id.iv_shortcut_1
            , R.id.iv_shortcut_2
            , R.id.iv_shortcut_3
            , R.id.iv_shortcut_4
    };
    private static final int[] mShortcutTextIds = {
            R.id.tv_shortcut_1
            , R.id.tv_shortcut_2
            , R.id.tv_shortcut_3
            , R.id.tv_shortcut_4
    };

    /**
     * This broadcast carries no widget ids, so super.onReceive() does not route it to onUpdate().
     * onReceive() refreshes every instance itself. It names this app: from Android 8 on, a
     * receiver declared in the manifest gets no broadcast that names no app.
     */
    public static void notifyUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a system update that carries widget ids, super.onReceive calls onUpdate before the
        // code below runs, which is why the timestamp check then sees a fresh value.
        super.onReceive(context, intent);
        if (intent == null)
            return;
        Logger.d(TAG, "onReceive: action:" + intent.getAction());
        if (ACTION_APPWIDGET_UPDATE.equalsIgnoreCase(intent.getAction())) {
            // onUpdate has just refreshed the widgets
            if (System.currentTimeMillis() - mLastUpdateTime < 1000) {
                return;
            }
            // With no ids in the intent, every instance is refreshed below through the provider's
            // component name.
            fetchData();
            Logger.d(TAG, "onReceive shortcutEntity =  " + mShortcutEntity.size());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
                    .getApplicationContext());
            ComponentName componentName = new ComponentName(context, PhotoWidgetProvider.class);
            appWidgetManager.updateAppWidget(componentName, updateAppWidget(context
                    .getApplicationContext()));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Stamped before the work so onReceive on this same instance skips its own refresh.
        mLastUpdateTime = System.currentTimeMillis();
        Logger.d(TAG, "onUpdate counter = " + appWidgetIds.length);
        fetchData();
        Logger.d(TAG, "onUpdate shortcutEntity =  " + mShortcutEntity.size());
        // Each id gets its own RemoteViews, all built from the same fetched list.
        for (int appWidgetId : appWidgetIds) {
            Logger.d(TAG, "appWidgetId = " + appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, updateAppWidget(context
                    .getApplicationContext()));
        }
    }

    /**
     * Reads a JSON list of ids under "shortcutIds", then each entry under "shortcut_" plus its id.
     * A missing or unparsable id list gives no shortcuts, and null ids, missing entries and parse
     * failures are each skipped. For ids [3, 7] with only shortcut_7 stored, the list ends with
     * one entity.
     */
    private void fetchData() {
        // A fresh list on each call, so entries from an earlier fetch never survive.
        mShortcutEntity = new ArrayList<>();
        Gson gson = new Gson();
        List<Integer> shortcutIds;
        String idsJson = Cache.readString("shortcutIds", null);
        if (TextUtils.isEmpty(idsJson))
            shortcutIds = new ArrayList<>();
        else
            try {
                shortcutIds = gson.fromJson(idsJson, new TypeToken<List<Integer>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                shortcutIds = new ArrayList<>();
            }
        for (Integer shortcutId : shortcutIds) {
            if (shortcutId == null)
                continue;
            String shortcutJson = Cache.readString("shortcut_" + shortcutId, null);
            if (TextUtils.isEmpty(shortcutJson))
                continue;
            ShortcutEntity shortcutEntity = null;
            try {
                shortcutEntity = gson.fromJson(shortcutJson, ShortcutEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (shortcutEntity == null)
                continue;
            mShortcutEntity.add(shortcutEntity);
        }
    }

    /**
     * With shortcuts, it shows slots 0 to n-1, each with an icon, a name and a camera click, hides
     * the rest and hides the add entry. Without any, it shows only the add entry, which opens
     * ShortcutCreateActivity. The settings button is wired in both cases.
     */
    private RemoteViews updateAppWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout);
        if (!ArrayUtils.isEmpty(mShortcutEntity)) {
            if (mSceneIcons == null) {
                // The TypedArray is read into plain resource ids and recycled at once, so later
                // builds reuse the cached array.
                TypedArray ta = context.getResources().obtainTypedArray(R.array.shortcut_scene_icon_widget);
                // Five entries; an index with no resource gives 0.
                mSceneIcons = ArrayUtils.createArray(5, Integer.class, index -> ta.getResourceId(index, 0));
                ta.recycle();
            }

            int i;
            for (i = 0; i < mShortcutEntity.size(); i++) {
                ShortcutEntity shortcutEntity = mShortcutEntity.get(i);
                remoteViews.setViewVisibility(mShortcutIds[i], View.VISIBLE);
                remoteViews.setImageViewResource(mShortcutImageIds[i], mSceneIcons[shortcutEntity.getType()]);
                remoteViews.setTextViewText(mShortcutTextIds[i], shortcutEntity.getName());

                Intent intent = new Intent(context, CameraActivity1.class);
                // SINGLE_TOP with CLEAR_TOP brings an existing camera activity forward, clearing
                // anything above it, instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The action only serves to make intents differ under Intent.filterEquals. With
                // request code 0 and FLAG_UPDATE_CURRENT, intents that compare equal share one
                // PendingIntent, and the last shortcutId extra wins; so it names the shortcut (a
                // clock reading repeats within this loop).
                intent.setAction("shortcut_" + shortcutEntity.getId());
                Bundle bundle = new Bundle();
                bundle.putInt("shortcutId", shortcutEntity.getId());
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(mShortcutIds[i], pendingIntent);
            }

            // With two shortcuts, slots 2 and 3 are hidden here.
            for (i = mShortcutEntity.size(); i < mShortcutIds.length; i++) {
                remoteViews.setViewVisibility(mShortcutIds[i], View.GONE);
            }
            remoteViews.setViewVisibility(R.id.ll_shortcuts, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.tv_add, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.tv_add, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.ll_shortcuts, View.GONE);
            Intent intent = new Intent(context, ShortcutCreateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Flags 0 reuse an existing matching PendingIntent as it is, which suits an intent
            // with no extras.
            final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0x3731, intent, 0);
            remoteViews.setOnClickPendingIntent(R.id.tv_add, pendingIntent);
        }

        // The settings button opens ShortcutActivity whether or not any shortcuts exist.
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_settings, pendingIntent);
        return remoteViews;
    }
}
