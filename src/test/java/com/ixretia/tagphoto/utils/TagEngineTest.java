package com.ixretia.tagphoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.model.realm.RMTag;
import com.ixretia.tagphoto.mvp.view.tag.activity.TagAppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

public class TagEngineTest extends TagAppTest {

    /** T5: the tag right after the checked one ranks first; then nearness and use age decide. */
    @Test
    public void recommendationsRankByPlaceUseAndAge() throws Exception {
        openStore();
        tagPhoto("IMG_a.jpg", null, "工作", "发票", "私人");
        tagPhoto("IMG_b.jpg", null, "停车", "工作");
        long now = System.currentTimeMillis();
        used("发票", now);
        used("私人", now);
        used("停车", now);
        assertEquals(Arrays.asList("发票", "停车", "私人"), recommend(true));
        assertEquals(1, tag("工作").getFilter_use_count());
        // 停车 last used ten days ago falls behind 私人, two places away but used today.
        used("停车", now - 10 * 24 * 3600_000L);
        assertEquals(Arrays.asList("发票", "私人", "停车"), recommend(false));
        assertEquals(1, tag("工作").getFilter_use_count());
    }

    /** T6: the built-in tags come with the first start only; a deleted one stays deleted. */
    @Test
    public void builtInTagsAreSeededOncePerInstall() throws Exception {
        openStore();
        assertEquals(Arrays.asList("临时", "工作", "停车", "私人"), tagNames(null));
        write(realm -> RealmUtils.getRMTag(realm, "停车").deleteFromRealm());
        newProcess();
        openStore();
        assertEquals(Arrays.asList("临时", "工作", "私人"), tagNames(null));
    }

    private static void used(String name, long time) {
        write(realm -> {
            RMTag tag = RealmUtils.getRMTag(realm, name);
            tag.setMarking_use_count(1);
            tag.setLast_marking_use_date(time);
        });
    }

    private static List<String> recommend(boolean isUse) {
        List<String> names = new ArrayList<>();
        boolean[] done = new boolean[1];
        RecommendUtils.fetchTags(Arrays.asList(new TagEntity("工作")), isUse, list -> {
            for (TagEntity tag : list) {
                names.add(tag.getName());
            }
            done[0] = true;
        });
        assertTrue(waitFor(() -> done[0]));
        return names;
    }
}
