/* Stand-in for the form platform (a host that cannot be had here): a panel's layout metadata. */
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    public void setAlignItems(String alignItems) {
        properties.put("alignItems", alignItems);
    }
}
