package com.liquid.box.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The app's screens: each styles its status bar once its content is set. */
public class AppBoxBaseActivity extends AppCompatActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initImmersionBar();
    }

    public String getPageId() {
        return getClass().getSimpleName();
    }

    public void initImmersionBar() {
    }
}
