/* Stand-in for the form platform (a host that cannot be had here): a tab control; its current page is the
 * first one until another is picked or activated. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Control {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    private String currentTab;

    public Tab(String key) {
        super(key);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }

    public String getCurrentTab() {
        return currentTab != null || getItems().isEmpty() ? currentTab : getItems().get(0).getKey();
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }
}
