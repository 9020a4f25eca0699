/*
 * Shows a swipeable onboarding guide. initData builds one page view per image from three parallel
 * arrays, hands the pages to a ViewPager through a ViewPagerAdapter and ties the PagerIndicator to
 * that pager. A page listener shows the start button only on the last page. Clicking that button
 * is the only way out, because the back key is swallowed, and leaving goes through the finish
 * override, which sets a fade transition.
 */
package com.ixretia.tagphoto.mvp.view.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.xuqiqiang.uikit.fragment.ViewPagerAdapter;
import com.xuqiqiang.uikit.view.PagerIndicator;
import com.xuqiqiang.uikit.view.listener.JustOnPageSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity<IPresenter> {
    /**
     * IMAGES, TITLES and INFOS are read with the same index, and the loop runs over IMAGES.length,
     * so the other two arrays need at least as many entries as IMAGES.
     */
    private static final int[] IMAGES = new int[]{
            R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3,
    };
    private static final String[] TITLES = new String[]{
            "拍摄打标", "标签筛选", "自动删除"
    };
    private static final String[] INFOS = new String[]{
            "拍照时添加标签，拍摄与整理 一步到位，告别杂乱无章。",
            "灵活的标签管理系统，高效搜索、 轻松整理图片。",
            "设置自动删除，到期系统自动清理，大幅减少无用内容的干扰。",
    };

    @BindView(R.id.vp_guide)
    ViewPager vpGuide;
    @BindView(R.id.pager_indicator)
    PagerIndicator mPagerIndicator;
    @BindView(R.id.bt_start)
    View btStart;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
        // The transition override has to come right after startActivity to apply to this launch;
        // both directions use the no_anim resources.
        activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        List<View> data = new ArrayList<>();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < IMAGES.length; i++) {
            View itemView = inflater.inflate(R.layout.activity_guide_item, null);
            ((ImageView) itemView.findViewById(R.id.iv_image)).setImageResource(IMAGES[i]);
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(TITLES[i]);
            ((TextView) itemView.findViewById(R.id.tv_info)).setText(INFOS[i]);

            data.add(itemView);
        }

        vpGuide.setAdapter(new ViewPagerAdapter(data));
        vpGuide.addOnPageChangeListener(new JustOnPageSelectedListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images, only position 2 makes the button VISIBLE; every earlier page
                // sets it GONE, so it takes no layout space.
                btStart.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mPagerIndicator.bind(vpGuide);
    }

    @OnClick(R.id.bt_start)
    public void onClickStart() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so that the platform fade replaces the default exit
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Because super.onBackPressed() is not called, the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_guide;
    }

}
