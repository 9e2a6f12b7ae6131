/*
 * Fills a settings screen once in onCreate from TaskManager's current account values and this
 * package's version name. Nothing refreshes these values while the screen stays open.
 */
package com.callevex.video.home.me.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

import app.core.ImageLoader;
import app.core.ImmersionBarBuilder;
import app.core.TaskManager;

/** The account's settings screen: avatar, id and level of the signed-in account, and the app version. */
public class PersonalSettingsActivity extends AppBoxBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_settings);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(v -> finish());
        ImageLoader.loadImage((ImageView) findViewById(R.id.iv_settings_avatar), TaskManager.getInstance().getAvatarUrl(), R.drawable.default_head);
        ((TextView) findViewById(R.id.tv_settings_user_id)).setText("id：" + TaskManager.getInstance().getUserId());
        ((TextView) findViewById(R.id.tv_settings_level)).setText("Lv." + TaskManager.getInstance().getLevel());
        // Stays empty when the version name is null or the package lookup fails, so the label then
        // shows only its prefix.
        String version = "";
        try {
            // Looks up this app's own package with flags 0, only to read versionName.
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (name != null) version = name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_settings_version)).setText("版本 " + version);
    }

    @Override
    public void initImmersionBar() {
        // Status bar in the title colour with dark icons, and content fitted below the system
        // bars.
        ImmersionBarBuilder.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
    }

    @Override
    public String getPageId() {
        return "p_settings";
    }
}
