/*
 * Switches fragments inside a container as the selected TabHost tab changes; each tab shows an
 * empty placeholder view while its real content is a Fragment tagged with the tab tag. The host
 * must call handleCreateView first, then addTab for each tab, then handleViewStateRestored, which
 * reselects the saved tab, reconciles fragments the FragmentManager restored, and enables
 * tab-change handling. doTabChanged builds the swapping transaction for both the restore path and
 * onTabChanged. handleSaveInstanceState stores the current tag under "tab", and handleDestroyView
 * drops the host and tabs so the sequence can start again.
 */
package ru.torletor.lentochka.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.torletor.lentochka.R;

import timber.log.Timber;

/**
 * Helper for tabs: switches fragments in a container when the TabHost tab changes.
 */
public class TabManager implements TabHost.OnTabChangeListener {
    private final Context mContext;
    private final FragmentManager mManager;
    private final int mContainerId;
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    /**
     * Null until handleCreateView and again after handleDestroyView; handleCreateView throws if it
     * is already set.
     */
    private TabHost mTabHost;
    private TabInfo mLastTab;
    /**
     * Stays false until handleViewStateRestored, so tab events fired while tabs are being added
     * are ignored.
     */
    private boolean mInitialized;
    /**
     * Remembers the selected tag across a view teardown, so a restore without a saved bundle can
     * reselect it.
     */
    private String mCurrentTabTag;

    public TabManager(Context context, FragmentManager manager, int containerId) {
        mContext = context;
        mManager = manager;
        mContainerId = containerId;
    }

    public TabHost handleCreateView(View view) {
        if (mTabHost != null) {
            throw new IllegalStateException("TabHost already set");
        }
        mTabHost = view.findViewById(R.id.tabhost);
        mTabHost.setup();
        mTabHost.setOnTabChangedListener(this);
        return mTabHost;
    }

    /**
     * Add new tab.
     *
     * @param tabSpec The tab specification to add.
     * @param clss    Fragment class
     * @param args    Arguments for fragment creation
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The tab body is a zero-size placeholder, and the visible content comes from the fragment
        // placed in the container.
        tabSpec.setContent(new DummyTabFactory(mContext));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        mTabs.add(info);
        // mTabHost must already exist, so handleCreateView has to run before any addTab.
        mTabHost.addTab(tabSpec);
    }

    public Fragment getFragmentByTag(String tag) {
        for (TabInfo info : mTabs) {
            // Compares the fragment's own tag, which doTabChanged sets to the tab tag. Tabs
            // without a fragment yet are skipped.
            if (info.fragment != null && tag.equals(info.fragment.getTag())) {
                return info.fragment;
            }
        }
        return null;
    }


    public Fragment getCurrentFragment() {
        if (mLastTab != null) {
            return mLastTab.fragment;
        } else {
            return null;
        }
    }

    public void handleViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Without a saved bundle, the tag kept by handleDestroyView is used instead.
            mCurrentTabTag = savedInstanceState.getString("tab");
        }
        mTabHost.setCurrentTabByTag(mCurrentTabTag);

        String currentTab = mTabHost.getCurrentTabTag();

        // Go through all tabs and make sure their fragments match
        // the correct state.
        FragmentTransaction ft = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            // Re-links each tab to any fragment the FragmentManager restored under its tag. An
            // attached fragment for the current tab becomes mLastTab, so doTabChanged will not
            // recreate it, and the others are hidden in one shared transaction.
            tab.fragment = mManager.findFragmentByTag(tab.tag);
            if (tab.fragment != null && !tab.fragment.isDetached()) {
                if (tab.tag.equals(currentTab)) {
                    // The fragment for this tab is already there and
                    // active, and it is what we really want to have
                    // as the current tab.  Nothing to do.
                    mLastTab = tab;
                } else {
                    // This fragment was restored in the active state,
                    // but is not the current tab.  Need to deactivate it.
                    if (ft == null) {
                        ft = mManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }

        // We are now ready to go.  Make sure we are switched to the
        // correct tab.
        mInitialized = true;
        // Appends the switch to the same transaction as the hides, so everything is committed at
        // once.
        ft = doTabChanged(currentTab, ft);
        if (ft != null) {
            try {
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Timber.e(e);
            }
            // Runs the transaction immediately, so the current fragment exists when this method
            // returns.
            mManager.executePendingTransactions();
        }
    }

    public void handleDestroyView() {
        // mTabs is cleared, so every tab has to be added again after the next handleCreateView.
        mCurrentTabTag = mTabHost.getCurrentTabTag();
        mTabHost = null;
        mTabs.clear();
        mInitialized = false;
    }

    public void handleSaveInstanceState(Bundle outState) {
        if (mTabHost != null) {
            mCurrentTabTag = mTabHost.getCurrentTabTag();
        }
        // Falls back to the remembered tag when the view is already destroyed.
        outState.putString("tab", mTabHost != null ? mTabHost.getCurrentTabTag() : mCurrentTabTag);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (!mInitialized) {
            // Ignore tab changes until the view state has been restored.
            return;
        }

        FragmentTransaction ft = doTabChanged(tabId, null);
        try {
            // doTabChanged returns null when the tab is already the last one and no transaction
            // was passed in, and the NullPointerException catch absorbs that case.
            ft.commitAllowingStateLoss();
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (int i = 0; i < mTabs.size(); i++) {
            TabInfo tab = mTabs.get(i);
            // There is no break, so with duplicate tags the last matching tab wins.
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tabId);
        }
        if (mLastTab != newTab) {
            if (ft == null) {
                ft = mManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            // A new fragment instance is created every time a tab is entered, so a fragment's
            // state is not carried over from an earlier visit.
            newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.bundle);
            // Using the tab tag as the fragment tag lets handleViewStateRestored and
            // getFragmentByTag find it again.
            ft.replace(mContainerId, newTab.fragment, newTab.tag);
            mLastTab = newTab;
        }
        return ft;
    }

    /**
     * Per-tab record of the tag, the fragment class, its creation arguments, and the fragment
     * currently shown for that tab.
     */
    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle bundle;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.bundle = args;
        }
    }

    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Returns an empty view with no minimum size, so the TabHost's own content area adds
            // nothing visible.
            View tabWidgetPreventer = new View(mContext);
            tabWidgetPreventer.setMinimumWidth(0);
            tabWidgetPreventer.setMinimumHeight(0);
            return tabWidgetPreventer;
        }
    }
}
