/* Stand-in for the form platform (a host that cannot be had here): a control of a form, with the controls it
 * holds and the plugins that listen to its clicks. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class Control {

    private final String key;

    private final List<Control> items = new ArrayList<>();

    private final List<HRDataBaseEdit> clickListeners = new ArrayList<>();

    private String name;

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<Control> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addClickListener(HRDataBaseEdit plugin) {
        clickListeners.add(plugin);
    }

    public List<HRDataBaseEdit> getClickListeners() {
        return clickListeners;
    }
}
