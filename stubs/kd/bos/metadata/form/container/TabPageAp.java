/* Stand-in for the form platform (a host that cannot be had here): a tab page's layout metadata. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class TabPageAp extends ControlAp {

    public void setBackColor(String backColor) {
        properties.put("backColor", backColor);
    }

    public void setFontSize(int fontSize) {
        properties.put("fontSize", fontSize);
    }
}
