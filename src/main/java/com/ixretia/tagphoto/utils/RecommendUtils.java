/*
 * Recommends tags to follow the ones already checked. The last checked tag is found or created on
 * the RealmUtils worker, every asset carrying it is scanned, and each other tag on those assets
 * earns a score from its position distance, combined use count and recency. Scores are summed
 * across assets, sorted highest first, converted to TagEntity and posted to the main thread.
 */
package com.ixretia.tagphoto.utils;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMAsset;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.orhanobut.logger.Logger;
import com.xuqiqiang.uikit.utils.ArrayUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUtils {
    private static final Map<String, RMTag> mRecommendMap = new HashMap<>();

    public static interface OnFetchTagListener {
        void onResult(List<TagEntity> recommendList);
    }

    private static final float upWeakProportion = 0.68f;
    private static final float downWeakProportion = 0.7f;
    private static final float timeWeakProportion = 0.75f;
    private static final float upTagWeakProportion = 0.5f;//上一标签距离疲软比

    public static void fetchTags(List<TagEntity> checkedTags, boolean isUse, OnFetchTagListener listener) {
        // With nothing checked, an empty list is posted without touching the database.
        if (ArrayUtils.isEmpty(checkedTags)) {
            if (listener != null) {
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> listener.onResult(new ArrayList<>()));
            }
            return;
        }
        RealmUtils.getOrCreateRMTag(checkedTags.get(checkedTags.size() - 1).getName(), (realm, tag) -> {
            long now = System.currentTimeMillis();
            // isUse also records this lookup as a filter use of the last checked tag, which feeds
            // its own future scores.
            if (isUse) {//为选标签做统计,为推荐标签做铺垫
                tag.setFilter_use_count(tag.getFilter_use_count() + 1);
                tag.setLast_filter_use_date(now);
            }
            // Shared across calls, so it is emptied first; it is only touched on the single worker
            // thread.
            mRecommendMap.clear();
            //获取所有关联素材
            RealmResults<RMAsset> assets = realm.where(RMAsset.class).equalTo("tags.name", tag.getName()).findAll();
            for (RMAsset asset : assets) {
                List<RMTag> rmTags = asset.getTags();
                int selectedIndex = rmTags.indexOf(tag);
                // Skips assets whose tag list does not hold this tag object.
                if (selectedIndex == -1) continue;
                for (int i = 0; i < rmTags.size(); i++) {
                    RMTag recommendTag = rmTags.get(i);
                    if (checkedTags.contains(recommendTag)) continue;
                    RMTag rmTag = mRecommendMap.get(recommendTag.getName());
                    if (rmTag == null) {
                        rmTag = recommendTag;
                        // The score is reset only when the tag is first met in this call, then
                        // accumulated over every asset.
                        rmTag.setRecommendFactor(0);
                        mRecommendMap.put(recommendTag.getName(), rmTag);
                    }

                    // Example: a tag one place after the selected one scores 0.7 × 0.5 = 0.35
                    // times use count times time factor, then × 100000; two places before scores
                    // 0.68² × 0.5² ≈ 0.116 times the same terms. A tag with no uses scores 0 but
                    // is still listed.
                    int stepToSelectIndex = i - selectedIndex;
                    float weakProportion = stepToSelectIndex > 0 ? downWeakProportion : upWeakProportion;
                    double weakFactor = Math.pow(weakProportion, Math.abs(stepToSelectIndex));//下标疲软度

                    long lastUseDate = Math.max(recommendTag.getLast_filter_use_date(), recommendTag.getLast_marking_use_date());
                    long useCount = recommendTag.getFilter_use_count() + recommendTag.getMarking_use_count();
                    // Time factor decays by 0.75 per day since last use: two days gives 0.5625.
                    double timeFactor = Math.pow(timeWeakProportion, (now - lastUseDate) / (1000f * 60 * 60 * 24));//时间疲软度
                    double upTagWeakFactor = Math.pow(upTagWeakProportion, Math.abs(selectedIndex - i));//上一标签距离下标疲软度
                    double factor = weakFactor * useCount * upTagWeakFactor;
                    if (stepToSelectIndex == 1) {//重点加权
                        factor *= timeFactor * 100000;
                    } else {
                        factor *= timeFactor;
                    }
                    rmTag.setRecommendFactor(rmTag.getRecommendFactor() + factor);
                }
            }
            List<RMTag> recommendList = new ArrayList<>();
            for (Map.Entry<String, RMTag> entry : mRecommendMap.entrySet()) {
                recommendList.add(entry.getValue());
            }
            // Highest score first.
            Collections.sort(recommendList, (o1, o2) -> Double.compare(o2.getRecommendFactor(), o1.getRecommendFactor()));
            Logger.d("recommendList:" + recommendList);
            List<TagEntity> results = TagEntity.convert(recommendList);
            if (listener != null) {
                com.xuqiqiang.uikit.utils.Utils.mMainHandler.post(() -> listener.onResult(results));
            }
        });
    }
}
