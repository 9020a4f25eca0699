package com.ixretia.tagphoto.mvp.view.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyletec.librxutils.RxUtils;
import com.ixretia.tagphoto.AppTest;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.UserInfo;
import com.ixretia.tagphoto.utils.Utils;
import com.xuqiqiang.uikit.utils.Cache;

/** Helpers of the user and account tests: the app's own client of the server, sign-in, rows. */
abstract class UserAppTest extends AppTest {

    static MainService api() {
        return RxUtils.retrofit(app(), MainService.class);
    }

    /** Signs in on the server stand-in with the code it issued and keeps the user, as login does. */
    static UserInfo signIn(String phone) {
        api().loginCaptcha(phone).blockingFirst();
        UserInfo user = api().login(new MainService.LoginRequest(phone, server.lastCode(phone), null))
                .blockingFirst().getData();
        Utils.saveUserInfo(app(), user);
        Cache.writeString("phoneNumber", phone);
        return user;
    }

    /** The user as the server now knows it, asked with the saved token. */
    static UserInfo serverUser() {
        return api().userInfo().blockingFirst().getData();
    }

    static RecyclerView.ViewHolder row(Activity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position);
    }

    static String rowInfo(Activity activity, int listId, int position) {
        TextView info = row(activity, listId, position).itemView.findViewById(R.id.tv_info);
        return info.getText().toString();
    }

    static void tapRow(Activity activity, int listId, int position) {
        row(activity, listId, position).itemView.findViewById(R.id.container).performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the row of the menu or dialog now showing that reads text. */
    static void tapMenu(String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        settle();
    }

    /** Waits for the app to start an activity (after a server answer) and returns its intent. */
    static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The class the next started activity names, or null. */
    static String nextClass() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
