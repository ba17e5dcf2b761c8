/* Stand-in for the form platform (a host that cannot be had here): a tab control's layout metadata. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabAp extends ControlAp {

    public void setTabStyle(int tabStyle) {
        properties.put("tabStyle", tabStyle);
    }

    public void setTabDirection(String tabDirection) {
        properties.put("tabDirection", tabDirection);
    }
}
