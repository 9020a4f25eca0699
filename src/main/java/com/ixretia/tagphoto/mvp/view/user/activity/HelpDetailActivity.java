/*
 * Shows one help image under a given title. Callers use start to pass the title and a drawable
 * resource id as extras, and initData reads them back to set the title and the image.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;

public class HelpDetailActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.drawerlayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.iv_detail)
    ImageView ivDetail;
    @BindView(R.id.rv_title)
    RecyclerView rvTitle;

    /**
     * The keys "title" and "imageId" must match the ones read in initData; imageId must be a
     * drawable resource id.
     */
    public static void start(Context context, String title, int imageId) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("imageId", imageId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // When launched without extras there is nothing to show, so the activity closes itself at
        // once.
        if (bundle != null) {
            setTitle(bundle.getString("title"));
            ivDetail.setImageResource(bundle.getInt("imageId"));
        } else {
            finish();
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_help_detail;
    }
}
