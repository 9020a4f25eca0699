/*
 * A contact page with three actions. It turns part of tvWebsite into a link to the website. A call
 * button opens a popup of two numbers and dials the chosen one once CALL_PHONE is granted. A mail
 * button copies an address to the clipboard. A system viewer is tried first for the link, and
 * WebActivity is used as the fallback when that fails.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.cyletec.html.WebActivity;
import com.cyletec.librxpermission.RxPermissionUtils;
import com.xuqiqiang.uikit.utils.ArrayUtils;
import com.xuqiqiang.uikit.utils.TextViewUtils;
import com.xuqiqiang.uikit.view.menu.PopupMenu;

public class AboutLumyActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.tv_website) TextView tvWebsite;
    /**
     * The popup builds its items in this array's order, so the tapped position indexes straight
     * back into it.
     */
    private static final String[] CALL_NUMBER = {"4000000000", "13000000000"};

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutLumyActivity.class));
    }

    @Override
    protected boolean useStatusBarWrapper() {
        return true;
    }

    @Override
    public int initContentView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_about_lumy;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // The span covers character offsets 10 to 27 of the text set by the layout, so that text
        // must be at least that long.
        TextViewUtils.setSpan(tvWebsite, true, 0xFF00A169, 10, 27, 0, view -> {
            try {
                Uri uri = Uri.parse("https://www.vendor.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                WebActivity.start(this, "https://www.vendor.example/", true);
            }
        });
    }

    @OnClick(R.id.bt_call)
    public void onCall() {
        new PopupMenu(this).init(ArrayUtils.createList(new PopupMenu.MenuItem[]{
                new PopupMenu.MenuItem("拨打 " + CALL_NUMBER[0]),
                new PopupMenu.MenuItem("拨打 " + CALL_NUMBER[1])}), (view, position) -> {
            // The call intent is sent only after the permission is granted. A denial does nothing.
            RxPermissionUtils.requestPermissions(this, "「拨号」", granted -> {
                if (granted) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // position is 0 or 1, matching the two menu items and the two CALL_NUMBER
                    // entries.
                    Uri data = Uri.parse("tel:" + CALL_NUMBER[position]);
                    intent.setData(data);
                    startActivity(intent);
                }
            }, Manifest.permission.CALL_PHONE);
        }).show();
    }

    @OnClick(R.id.bt_mail)
    public void onMail() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no message is shown.
        if (null != manager) {
            ClipData clipData = ClipData.newPlainText(null, "service@vendor.example");
            manager.setPrimaryClip(clipData);
            showMessage("邮箱已复制到剪切板");
        }
    }

}
