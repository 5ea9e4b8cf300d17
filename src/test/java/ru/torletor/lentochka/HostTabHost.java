package ru.torletor.lentochka;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part (named in robolectric.properties): Android's own TabHost and TabSpec, as on a device. Robolectric's
 * built-in shadows of them put each tab's indicator into the TabHost itself, over the tab content, instead of into
 * its TabWidget; these replace them and shadow nothing, so the framework's code runs.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }
}
