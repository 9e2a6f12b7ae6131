package com.liquid.box.fragment;

import androidx.fragment.app.Fragment;

/**
 * A tab page. The host gives the shown page a user-visible hint of true and the others false; the
 * pages load and style the status bar only while it is true.
 */
public class BaseFragment extends Fragment {
    // True until the page has been resumed once: its first showing loads in onResume.
    protected boolean isFirstEnter = true;

    @Override
    public void onResume() {
        super.onResume();
        isFirstEnter = false;
    }

    public String getPageId() {
        return getClass().getSimpleName();
    }

    public void initImmersionBar() {
    }
}
