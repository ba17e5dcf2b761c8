/* Stand-in for the form platform (a host that cannot be had here): the plugin and action id told when a
 * form that it opened closes. */
package kd.bos.form;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class CloseCallBack {

    private final HRDataBaseEdit plugin;

    private final String actionId;

    public CloseCallBack(HRDataBaseEdit plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public HRDataBaseEdit getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
