/* Stand-in for the form platform (a host that cannot be had here): the data model of a view, built from the
 * form's metadata. setValue converts to the field's type and fires propertyChanged on a real change,
 * never between beginInit and endInit. */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.FormMeta;
import standin.FormView;

public class AbstractFormDataModel {

    private static final AtomicLong ROW_IDS = new AtomicLong(900000);

    private final FormView view;

    private final DynamicObject dataEntity = new DynamicObject();

    private final Map<String, Integer> currentRows = new HashMap<>();

    private boolean initializing;

    public AbstractFormDataModel(FormView view) {
        this.view = view;
        view.getMeta().fields.values().forEach(field -> dataEntity.set(field.key, field.convert(field.defaultValue)));
        view.getMeta().entries.keySet().forEach(entry -> dataEntity.set(entry, new DynamicObjectCollection()));
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return dataEntity.getDynamicObjectCollection(key);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getEntryCurrentRowIndex(String key) {
        return currentRows.getOrDefault(key, 0);
    }

    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(key, row);
    }

    public void setValue(String key, Object value, int row) {
        FormMeta.Field field = view.getMeta().field(key);
        DynamicObject target = field.entry == null ? dataEntity : getEntryEntity(field.entry).get(row);
        Object oldValue = target.get(key);
        Object newValue = field.convert(value);
        target.set(key, newValue);
        if (!initializing && !Objects.equals(idOrValue(oldValue), idOrValue(newValue))) {
            view.firePropertyChanged(key, row, newValue);
        }
    }

    /** The console asks nobody to save, so the changed flag is kept nowhere. */
    public void setDataChanged(Boolean dataChanged) {
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public void batchCreateNewEntryRow(String key, TableValueSetter setter) {
        for (Object[] values : setter.getRows()) {
            DynamicObject row = getEntryEntity(key).get(createNewEntryRow(key));
            for (int i = 0; i < values.length; i++) {
                String field = setter.getFields().get(i);
                row.set(field, view.getMeta().field(field).convert(values[i]));
            }
        }
    }

    /** Adds a row with the fields' defaults and a row id; outside beginInit it fires afterAddRow. */
    public int createNewEntryRow(String key) {
        DynamicObject row = new DynamicObject();
        row.set("id", ROW_IDS.incrementAndGet());
        view.getMeta().entries.get(key).values().forEach(field -> row.set(field.key, field.convert(field.defaultValue)));
        getEntryEntity(key).add(row);
        if (!initializing) {
            view.fireAfterAddRow();
        }
        return getEntryEntity(key).size() - 1;
    }

    private static Object idOrValue(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }
}
