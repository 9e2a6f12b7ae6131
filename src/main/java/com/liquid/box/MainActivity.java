/*
 * Builds one clickable title per tab from TabConfig into the bar, then shows the first tab.
 * showTab hides every other created page, recolours the titles, and creates the chosen page the
 * first time it is selected, through the fragment factory. It commits synchronously before giving
 * the page its visible hint. Tab switches also arrive as EventBus MessageEvents with code 2,
 * matched against each tab's key.
 */
package com.liquid.box;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import app.core.AppConfig;
import app.core.TabConfig;
import app.core.TabIndexHelper;

/**
 * The launcher: the tab pages from TabConfig, one shown at a time above a bar of tab titles. The shown
 * page has a user-visible hint of true and the others false. MessageEvent(2, key) switches to the tab
 * of that key.
 */
public class MainActivity extends AppBoxBaseActivity {
    private static final int COLOR_ON = Color.parseColor("#F8542F");
    private static final int COLOR_OFF = Color.parseColor("#666666");
    private List<TabConfig.TabItem> tabs;
    private Fragment[] pages;
    private TextView[] titles;
    /**
     * Starting at -1 keeps the first showTab(0) from being taken for a repeat of the shown tab.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppConfig.load();
        tabs = TabConfig.getTabs();
        pages = new Fragment[tabs.size()];
        titles = new TextView[tabs.size()];
        LinearLayout bar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView title = new TextView(this);
            title.setText(tabs.get(i).name);
            title.setTextSize(16);
            title.setGravity(Gravity.CENTER);
            title.setOnClickListener(v -> showTab(index));
            // Width 0 with weight 1 splits the bar evenly: with 4 tabs each title gets a quarter.
            bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            titles[i] = title;
        }
        // Registration comes after tabs, pages and titles are filled, since onMessageEvent and
        // showTab read them. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        showTab(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only code 2 is handled. A value that matches no key does nothing. If keys repeat, each
        // match is shown in turn and the last one stays shown.
        if (event.messageCode != 2) return;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).key.equals(event.value)) showTab(i);
        }
    }

    public void showTab(int index) {
        // Selecting the shown tab again is a no-op, so its page is neither re-created nor given
        // the hint again.
        if (index == current) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != index && pages[i] != null) {
                pages[i].setUserVisibleHint(false);
                transaction.hide(pages[i]);
            }
            // The chosen index gets COLOR_ON in this same pass, and every other title gets
            // COLOR_OFF.
            titles[i].setTextColor(i == index ? COLOR_ON : COLOR_OFF);
        }
        if (pages[index] == null) {
            String name = TabIndexHelper.getTabFragmentName(tabs, index, null);
            // The class name comes from TabIndexHelper, and the tab's key becomes the fragment
            // tag.
            pages[index] = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), name);
            transaction.add(R.id.main_container, pages[index], tabs.get(index).key);
        } else {
            transaction.show(pages[index]);
        }
        transaction.commitNow();
        // A page is told that it is visible once it is added, so its visible-hint path has its activity.
        pages[index].setUserVisibleHint(true);
        current = index;
    }
}
