/*
 * Shows the about screen as a vertical option list read from the options_about array, with the
 * current version name written into the row at index 3. Taps are routed by row position. Rows 0
 * and 1 open web pages in WebActivity, and row 2 opens AboutLumyActivity. Row 3 sends the platform
 * and version name to the server's version check. The reply then either shows a message saying
 * this is already the latest version, or opens the returned app URL in whatever app handles it.
 */
package com.ixretia.tagphoto.mvp.view.user.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jess.arms.mvp.IPresenter;
import com.ixretia.tagphoto.R;
import com.ixretia.tagphoto.mvp.model.api.service.MainService;
import com.ixretia.tagphoto.mvp.model.entity.BaseResponse;
import com.ixretia.tagphoto.mvp.model.entity.SettingOption;
import com.ixretia.tagphoto.mvp.model.entity.VersionInfo;
import com.ixretia.tagphoto.mvp.view.base.activity.BaseActivity;
import com.ixretia.tagphoto.mvp.view.user.adapter.OptionAdapter;
import com.cyletec.html.WebActivity;
import com.cyletec.librxutils.HandleSubscriber;
import com.cyletec.librxutils.RxUtils;
import com.xuqiqiang.uikit.utils.ApplicationUtils;

public class AboutActivity extends BaseActivity<IPresenter> {
    @BindView(R.id.rv_option) RecyclerView rvOption;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected boolean useTitleBar() {
        return true;
    }

    @Override
    public int initView(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_about;
    }

    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        SettingOption[] list = SettingOption.getList(getResources(), R.array.options_about);
        // This assumes the array has at least four entries. Index 3 is the same row that the
        // position 3 branch below uses for the version check.
        list[3].setInfo("V " + ApplicationUtils.getVersionName(this));
        rvOption.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvOption.setAdapter(new OptionAdapter(this, list).setOnItemClickListener((itemView, position) -> {
            if (position == 0) {
                WebActivity.start(this, "http://www.vendor.example/agreement.html", true);
            } else if (position == 1) {
                WebActivity.start(this, "http://www.vendor.example/privacy.html", true);
            } else if (position == 2) {
                AboutLumyActivity.start(this);
            } else if (position == 3) {
                // The request sends "android" and the same version name shown in row 3. The result
                // goes through BaseResponse.data and RxUtils.observable, bound to this activity,
                // before the subscriber receives a VersionInfo.
                RxUtils.observable(BaseResponse.data(RxUtils.retrofit(this, MainService.class).checkVersion("android", ApplicationUtils.getVersionName(this))), this).subscribe(new HandleSubscriber<VersionInfo>() {
                    @Override
                    public void onNext(VersionInfo versionInfo) {
                        if (versionInfo.isLatestVersion()) {
                            AboutActivity.this.showMessage("当前已经是最新版本");
                        } else {
                            // Uri.parse throws on a null URL, and startActivity throws when no app
                            // can view the URI. Either failure is caught and reported with the
                            // not_install_app message.
                            try {
                                Uri uri = Uri.parse(versionInfo.getAndroidAppUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                AboutActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AboutActivity.this.showMessage(R.string.not_install_app);
                            }
                        }
                    }
                });
            }
        }));
    }
}
