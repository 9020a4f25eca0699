/*
 * Lists help topics read from string-array resources in a vertical RecyclerView, and opens the web
 * page for a topic when its row is tapped. A title-bar action opens FeedbackActivity.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.user.adapter.HelpAdapter;
import com.cyletec.html.WebActivity;

public class HelpActivity extends BaseActivity<IPresenter> {
    /**
     * The click handler picks a page by row position, so entry i serves the i-th item of
     * R.array.options_help and the order here must follow that array.
     */
    private static final String[] mHelpUrls = {
            "http://photo.example/helpConvCameraAndroid.html",
            "http://photo.example/helpAutoDelete.html",
            "http://photo.example/helpPrivate.html",
            "http://photo.example/helpTagSelected.html",
            "http://photo.example/helpTujia.html"
    };
    @BindView(R.id.rv_option)
    RecyclerView rvOption;

    public static void start(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        SettingOption[] list = SettingOption.getList(getResources(), R.array.options_help, 0, 0,R.array.options_help_info);
        rvOption.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // setOnItemClickListener returns the adapter itself, which lets it be created, given a
        // listener and attached in one expression.
        rvOption.setAdapter(new HelpAdapter(this, list).setOnItemClickListener((v, pos) -> {
            WebActivity.start(this, mHelpUrls[pos], true);
        }));
        // The action text, size and color are passed straight to the base activity's title-bar
        // helper.
        setTitleMenuText("意见反馈", 15, 0xFF00A169, v -> FeedbackActivity.start(this));
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_help;
    }
}
