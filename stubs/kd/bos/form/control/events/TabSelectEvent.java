/* Stand-in for the form platform (a host that cannot be had here): the tab page picked. */
package kd.bos.form.control.events;

public class TabSelectEvent {

    private final String tabKey;

    public TabSelectEvent(String tabKey) {
        this.tabKey = tabKey;
    }

    public String getTabKey() {
        return tabKey;
    }
}
