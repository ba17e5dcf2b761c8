/* Stand-in for the form platform (a host that cannot be had here): the layout metadata of a control, which
 * createControl turns into the map the view's updateControlMetadata takes. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private final List<ControlAp> items = new ArrayList<>();

    protected final Map<String, Object> properties = new LinkedHashMap<>();

    public void setKey(String key) {
        properties.put("key", key);
    }

    public void setName(LocaleString name) {
        properties.put("name", name.toString());
    }

    public List<ControlAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>(properties);
        control.put("type", getClass().getSimpleName());
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
