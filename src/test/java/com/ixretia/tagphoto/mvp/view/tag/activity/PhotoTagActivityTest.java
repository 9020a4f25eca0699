/*
 * Robolectric tests of the tag picker, driven through the TagAppTest helpers: photos are written
 * to the camera folder, tags go straight into the store with tagPhoto, and screens are driven by
 * tapping visible text. The first test goes from the home grid to the viewer and into the picker.
 * It then hands the picker's result intent, passed through a parcel, back to home and checks the
 * stored tags and use counts. The second test logs a user in against the test server and checks
 * that a tag past the limit is refused and the VIP page is started.
 */
package com.ixretia.tagphoto.mvp.view.tag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cyletec.librxutils.RxUtils;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.TagEntity;
import com.ixretia.tagphoto.mvp.view.main.activity.MainActivity;
import com.ixretia.tagphoto.mvp.view.user.activity.UserVipActivity;
import com.ixretia.tagphoto.utils.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

public class PhotoTagActivityTest extends TagAppTest {

    /** T1 from the viewer's tag row: a typed tag is made, taps toggle, 完成 saves; home reloads tags. */
    @Test
    public void viewerTagRowSavesTypedAndTappedTagsAndHomeReloadsTags() throws Exception {
        long now = System.currentTimeMillis();
        // IMG_a is a minute newer than IMG_b. The grid's second cell, clicked below, is therefore
        // IMG_b, the photo that receives the saved tags.
        photo(cameraDir(), "IMG_a.jpg", Color.RED, now);
        photo(cameraDir(), "IMG_b.jpg", Color.BLUE, now - 60_000);
        MainActivity home = start(MainActivity.class);
        assertTrue(waitFor(() -> Utils.mAllPhotoList.size() == 2));
        // Every activity started for result is drained here, so the next one read after the tap is
        // the picker.
        while (shadowOf(home).getNextStartedActivityForResult() != null) {
            // the first-run guide
        }
        // 工作 and 停车 sit together on IMG_a, which makes 停车 the recommendation once 工作 is chosen.
        tagPhoto("IMG_a.jpg", null, "工作", "停车");
        cells(home.findViewById(R.id.rl_photos)).get(1).performClick();
        settle();
        tap(home.findViewById(R.id.photo_viewer), "添加标签");
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoTagActivity.class.getName(), picker.intent.getComponent().getClassName());

        ActivityController<PhotoTagActivity> controller = open(PhotoTagActivity.class, picker.intent);
        PhotoTagActivity tags = controller.get();
        EditText input = tags.findViewById(R.id.rv_select_tags).findViewById(R.id.et_input);
        input.setText("发票");
        // IME_ACTION_NEXT commits the typed text as a new tag, which is stored at once with use
        // count 0.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        settle();
        assertEquals(0, tag("发票").getMarking_use_count());
        assertTrue(texts(tags.findViewById(R.id.rv_all_tags)).contains("发票"));
        tap(tags.findViewById(R.id.rv_all_tags), "工作");
        // 停车 went with 工作 on the other photo.
        assertEquals(Arrays.asList("停车"), texts(tags.findViewById(R.id.rv_recommend_tags)));
        tap(tags.findViewById(R.id.rv_recommend_tags), "停车");
        // Tapping 停车 in the selected row removes it again. The trailing empty text in the row is
        // the input field itself, which texts collects as a TextView.
        tap(tags.findViewById(R.id.rv_select_tags), "停车");
        assertEquals(Arrays.asList("发票", "工作", ""), texts(tags.findViewById(R.id.rv_select_tags)));
        tap(tags.getWindow().getDecorView(), "完成");
        Intent result = shadowOf(tags).getResultIntent();
        assertEquals(Arrays.asList(new TagEntity("发票"), new TagEntity("工作")),
                (List<?>) result.getSerializableExtra("selectTagList"));

        // The result goes through parceled so home reads it as it would after a real round trip.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, parceled(result));
        assertTrue(waitFor(() -> tagNames("IMG_b.jpg").size() == 2));
        assertEquals(Arrays.asList("发票", "工作"), tagNames("IMG_b.jpg"));
        // 工作 reads 1 although IMG_a carries it too. 停车, removed before 完成, stays at 0.
        assertEquals(1, tag("发票").getMarking_use_count());
        assertEquals(1, tag("工作").getMarking_use_count());
        assertEquals(0, tag("停车").getMarking_use_count());
        assertEquals(4, Utils.mAllTagList.size());
        controller.pause().stop().destroy();
        // The wait polls the shared list after the picker is destroyed; the match uses TagEntity
        // equality by name.
        assertTrue(waitFor(() -> Utils.mAllTagList.contains(new TagEntity("发票"))));
    }

    /** T1: from 20 tags on a new tag needs VIP: an unpaid user is sent to the VIP page, no tag made. */
    @Test
    public void moreThanTwentyTagsStopsAnUnpaidUser() throws Exception {
        openStore();
        // Sixteen new tags, added on top of the ones openStore seeds, bring the store up to the
        // point where one more needs VIP.
        for (int i = 1; i <= 16; i++) {
            tagPhoto("IMG_" + i + ".jpg", null, "标签" + i);
        }
        MainService api = RxUtils.retrofit(app(), MainService.class);
        // A captcha is requested first because login needs the code the test server sent, which
        // server.lastCode reads back. The saved user info then makes the picker see a logged-in
        // user.
        api.loginCaptcha("13800000801").blockingFirst();
        Utils.saveUserInfo(app(), api.login(new MainService.LoginRequest("13800000801",
                server.lastCode("13800000801"), null)).blockingFirst().getData());
        PhotoTagActivity tags = open(PhotoTagActivity.class, new Intent(app(), PhotoTagActivity.class)).get();
        EditText input = tags.findViewById(R.id.rv_select_tags).findViewById(R.id.et_input);
        input.setText("第21个");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        settle();
        // No tag is stored and the selected row holds only the input's empty text. The VIP page is
        // the next activity started.
        assertNull(tag("第21个"));
        assertEquals(Arrays.asList(""), texts(tags.findViewById(R.id.rv_select_tags)));
        assertEquals(UserVipActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
