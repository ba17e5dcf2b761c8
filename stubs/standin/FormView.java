/* Stand-in for the form platform (a host that cannot be had here): the runtime's view of an open form. It
 * builds the model and controls from the form's metadata, binds the form's plugins and fires their
 * events, and carries out what the user does on it (refusing what a disabled field, a locked cell
 * or status VIEW forbids). A view of bos_listf7 is a look-up list of its bill form's records. */
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.control.events.PackageDataEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class FormView implements IFormView, IClientViewProxy {

    private final FormRuntime runtime;

    private final String pageId;

    private final FormShowParameter parameter;

    private final FormView parent;

    private final FormMeta meta;

    private final AbstractFormDataModel model;

    private final List<HRDataBaseEdit> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new LinkedHashMap<>();

    private final Map<String, FormView> containers = new LinkedHashMap<>();

    private final Set<String> disabled = new HashSet<>();

    private final Set<String> locked = new HashSet<>();

    private Object returnData;

    private Object parentData;

    private ConfirmCallBackListener confirm;

    private String confirmMessage;

    private List<DynamicObject> listRows;

    FormView(FormRuntime runtime, String pageId, FormShowParameter parameter, FormView parent) {
        this.runtime = runtime;
        this.pageId = pageId;
        this.parameter = parameter;
        this.parent = parent;
        meta = parameter instanceof ListShowParameter ? new FormMeta() : FormMeta.load(parameter.getFormId());
        model = new AbstractFormDataModel(this);
        meta.controls.forEach(this::addControl);
        meta.fields.values().forEach(this::addFieldControl);
        meta.entries.forEach((entry, fields) -> {
            controls.putIfAbsent(entry, new EntryGrid(entry));
            fields.values().forEach(this::addFieldControl);
        });
        for (String pluginClass : meta.plugins) {
            try {
                HRDataBaseEdit plugin = (HRDataBaseEdit) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    void start() {
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            QFilter filter = list.getListFilterParameter().getFilter();
            listRows = Store.records(list.getBillFormId()).stream().filter(record -> filter == null || filter.test(record)).collect(Collectors.toList());
            return;
        }
        EventObject e = new EventObject(this);
        // afterCreateNewData fires whatever the status, after initialize and registerListener; on
        // the platform a view opened on a saved record loads it and fires afterLoadData instead.
        plugins.forEach(HRDataBaseEdit::initialize);
        plugins.forEach(plugin -> plugin.registerListener(e));
        plugins.forEach(plugin -> plugin.afterCreateNewData(e));
        updateView();
    }

    public FormMeta getMeta() {
        return meta;
    }

    Map<String, FormView> getContainers() {
        return containers;
    }

    public void firePropertyChanged(String key, int row, Object newValue) {
        PropertyChangedArgs args = new PropertyChangedArgs(new FieldProp(key, null, null), new ChangeData(row, newValue));
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    public void fireAfterAddRow() {
        plugins.forEach(plugin -> plugin.afterAddRow(new AfterAddRowEventArgs()));
    }

    // ---- the view, as the plugins see it

    public String getPageId() {
        return pageId;
    }

    public IFormView getParentView() {
        return parent;
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public Control getControl(String key) {
        return controls.get(key);
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public void showForm(FormShowParameter showParameter) {
        if (showParameter.getOpenStyle().getShowType() != ShowType.InContainer) {
            runtime.open(showParameter, this);
            return;
        }
        String target = showParameter.getOpenStyle().getTargetKey();
        if (!controls.containsKey(target)) {
            throw new IllegalStateException("no container " + target + " in " + pageId);
        }
        FormView old = containers.remove(target);
        if (old != null) {
            runtime.discard(old);
        }
        containers.put(target, runtime.open(showParameter, this));
    }

    public void close() {
        // The event is not read afterwards, so a plugin cannot keep the view open; on the
        // platform, setting cancel on this event stops the close.
        plugins.forEach(plugin -> plugin.beforeClosed(new BeforeClosedEvent()));
        runtime.discard(this);
        if (parent != null) {
            parent.containers.values().remove(this);
        }
        runtime.print("closed " + pageId + (parentData == null ? "" : ", returned " + SerializationUtils.toJsonString(parentData)));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), parentData));
        }
    }

    public void returnDataToParent(Object data) {
        parentData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    public void setReturnData(Object data) {
        returnData = data;
    }

    public void updateView() {
        EventObject e = new EventObject(this);
        plugins.forEach(plugin -> plugin.beforeBindData(e));
        plugins.forEach(plugin -> plugin.afterBindData(e));
    }

    /** A control is drawn from the view's state whenever it is printed, so there is nothing to do. */
    public void updateView(String key) {
    }

    /** Replaces what a container holds; views shown in containers that are gone are dropped. */
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        if (!controls.containsKey(key)) {
            throw new IllegalStateException("no control " + key + " in " + pageId);
        }
        Set<String> gone = descendants(controls.get(key));
        Map<String, Object> control = new HashMap<>(metadata);
        control.put("key", key);
        gone.removeAll(descendants(addControl(control)));
        for (String oldKey : gone) {
            controls.remove(oldKey);
            FormView child = containers.remove(oldKey);
            if (child != null) {
                runtime.discard(child);
            }
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            mark(disabled, key, !enable);
        }
    }

    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            mark(locked, cell(key, row), !enable);
        }
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // The options are not read, and the box takes only ok or cancel through answer; on the
        // platform the options choose which buttons the box shows.
        confirm = listener;
        confirmMessage = message;
        runtime.print("confirm: " + message);
    }

    public void showTipNotification(String message) {
        // Only prints the message; on the platform it appears to the user as a notification on the
        // page.
        runtime.print("tip: " + message);
    }

    public <T> T getService(Class<T> type) {
        // Only the interfaces this class implements are served, and any other type gives null; the
        // platform's view also serves others, such as IPageCache.
        return type.isInstance(this) ? type.cast(this) : null;
    }

    /** The grid's "lock" method: instructions {o, v: [{r: rows, k: column, l: lock}]}. */
    @SuppressWarnings("unchecked")
    public void invokeControlMethod(String key, String method, Object... args) {
        // Only the grid's lock method is carried out and any other name throws; on the platform
        // the name and arguments are passed on to the control on the client.
        if (!"lock".equals(method)) {
            throw new UnsupportedOperationException(method);
        }
        for (Map<String, Object> instruction : (List<Map<String, Object>>) args[0]) {
            for (Object v : (Object[]) instruction.get("v")) {
                Map<String, Object> cells = (Map<String, Object>) v;
                for (int row : (int[]) cells.get("r")) {
                    mark(locked, cell((String) cells.get("k"), row), (Boolean) cells.get("l"));
                }
            }
        }
    }

    // ---- what the user does

    public void edit(String key, Integer row, String value) {
        FormMeta.Field field = meta.field(key);
        if (field == null) {
            throw new IllegalStateException("no field " + key);
        }
        checkEditable(key, field.entry, row);
        Control control = controls.get(key);
        if (control instanceof ComboEdit && !value.isEmpty()
                && ((ComboEdit) control).getComboItems().stream().noneMatch(item -> value.equals(item.getValue()))) {
            throw new IllegalStateException(value + " is not an item of " + key);
        }
        if ("basedata".equals(field.type) && !value.isEmpty() && Store.find(field.entity, value) == null) {
            throw new IllegalStateException("no " + field.entity + " record " + value);
        }
        if (field.entry != null) {
            focus(field.entry, row);
        }
        model.setValue(key, value, row == null ? 0 : row);
    }

    public void click(String key, Integer row) {
        Control control = controls.get(key);
        if (control == null) {
            throw new IllegalStateException("no control " + key);
        }
        FormMeta.Field field = meta.field(key);
        String entry = field == null ? null : field.entry;
        checkEditable(key, entry, row);
        if (entry != null) {
            focus(entry, row);
        }
        EventObject e = new EventObject(control);
        control.getClickListeners().forEach(plugin -> plugin.click(e));
    }

    public void addRow(String entry) {
        if (!meta.entries.containsKey(entry)) {
            throw new IllegalStateException("no entry " + entry);
        }
        checkEditable(entry, null, null);
        focus(entry, model.createNewEntryRow(entry));
    }

    /** Makes the row the current and the selected row of its grid, as a click would. */
    public void focus(String entry, Integer row) {
        if (row == null || row < 0 || row >= model.getEntryEntity(entry).size()) {
            throw new IllegalStateException("no row " + row + " in " + entry);
        }
        model.setEntryCurrentRowIndex(entry, row);
        ((EntryGrid) controls.get(entry)).setSelectRows(new int[]{row});
    }

    /** Runs an operation of the form or, with a row, a visible button of the row's operation column. */
    public void operation(String key, Integer row) {
        if (row == null && !meta.operations.contains(key)) {
            throw new IllegalStateException("no operation " + key);
        }
        if (row != null) {
            EntryGrid grid = controls.values().stream().filter(c -> c instanceof EntryGrid && c.getItems().stream()
                    .anyMatch(column -> column.getItems().stream().anyMatch(item -> item.getKey().equals(key))))
                    .map(c -> (EntryGrid) c).findFirst().orElseThrow(() -> new IllegalStateException("no button " + key));
            focus(grid.getKey(), row);
            if (!buttons(grid, row).contains(key)) {
                throw new IllegalStateException(key + " is hidden in row " + row);
            }
        }
        // Only afterDoOperation fires, and the operation itself does nothing; on the platform
        // beforeDoOperation comes first and can cancel it, and the operation runs before
        // afterDoOperation.
        AfterDoOperationEventArgs args = new AfterDoOperationEventArgs(key);
        plugins.forEach(plugin -> plugin.afterDoOperation(args));
    }

    public void pickTab(String tabKey) {
        Tab tab = controls.values().stream().filter(c -> c instanceof Tab && c.getItems().stream().anyMatch(page -> page.getKey().equals(tabKey)))
                .map(c -> (Tab) c).findFirst().orElseThrow(() -> new IllegalStateException("no tab page " + tabKey));
        tab.activeTab(tabKey);
        TabSelectEvent event = new TabSelectEvent(tabKey);
        new ArrayList<>(tab.getTabSelectListeners()).forEach(listener -> listener.tabSelected(event));
    }

    public void addFilterRow(String fieldName, String compareType, String value) {
        FilterGrid grid = controls.values().stream().filter(c -> c instanceof FilterGrid).map(c -> (FilterGrid) c)
                .findFirst().orElseThrow(() -> new IllegalStateException("no filter grid in " + pageId));
        checkEditable(grid.getKey(), null, null);
        if (grid.getFilterColumns().stream().noneMatch(column -> fieldName.equals(column.get("fieldName")))) {
            throw new IllegalStateException(fieldName + " is not a column of " + grid.getKey());
        }
        FilterCondition.FilterRow row = new FilterCondition.FilterRow();
        row.fieldName = fieldName;
        row.compareType = compareType;
        row.value = value;
        grid.getFilterGridState().getFilterCondition().getFilterRows().add(row);
    }

    public void pick(String id) {
        if (listRows == null) {
            throw new IllegalStateException(pageId + " is not a look-up list");
        }
        DynamicObject record = listRows.stream().filter(r -> id.equals(r.getString("id"))).findFirst()
                .orElseThrow(() -> new IllegalStateException("no record " + id + " in the list"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(record.get("id"), record.getString("number"), record.getString("name")));
        returnDataToParent(rows);
        close();
    }

    public void answer(boolean ok) {
        if (confirm == null) {
            throw new IllegalStateException("no confirm is open in " + pageId);
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(confirm.getCallBackId(), ok ? MessageBoxResult.Yes : MessageBoxResult.Cancel);
        confirm = null;
        plugins.forEach(plugin -> plugin.confirmCallBack(event));
    }

    public void print() {
        runtime.print("form " + parameter.getFormId() + " page " + pageId + " parent " + (parent == null ? "-" : parent.pageId)
                + " status " + parameter.getStatus());
        if (!meta.fields.isEmpty()) {
            runtime.print("head: " + meta.fields.keySet().stream().map(key -> key + "=" + text(model.getDataEntity().get(key))
                    + (disabled.contains(key) ? " (disabled)" : "")).collect(Collectors.joining(", ")));
        }
        meta.entries.forEach((entry, fields) -> {
            runtime.print("grid " + entry + (disabled.contains(entry) ? " disabled" : " enabled"));
            DynamicObjectCollection rows = model.getEntryEntity(entry);
            for (int i = 0; i < rows.size(); i++) {
                int row = i;
                String cells = fields.keySet().stream().map(key -> key + "=" + text(rows.get(row).get(key))).collect(Collectors.joining(", "));
                String lockedCells = fields.keySet().stream().filter(key -> locked.contains(cell(key, row)) || disabled.contains(key)).collect(Collectors.joining(","));
                List<String> buttons = buttons((EntryGrid) controls.get(entry), row);
                runtime.print("  [" + i + "] " + cells + (lockedCells.isEmpty() ? "" : " | locked: " + lockedCells)
                        + (buttons.isEmpty() ? "" : " | buttons: " + String.join(",", buttons)));
            }
        });
        for (Control control : controls.values()) {
            if (control instanceof ComboEdit) {
                runtime.print("combo " + control.getKey() + ": " + ((ComboEdit) control).getComboItems().stream()
                        .map(item -> item.getValue() + "=" + item.getCaption()).collect(Collectors.joining(", ")));
            } else if (control instanceof FilterGrid) {
                FilterGrid grid = (FilterGrid) control;
                runtime.print("filter " + grid.getKey() + " entity " + grid.getEntityNumber() + " columns "
                        + grid.getFilterColumns().stream().map(column -> column.get("fieldName") + "=" + column.get("caption")).collect(Collectors.toList())
                        + " condition: " + grid.getFilterGridState().getFilterCondition().getFilterRows().stream()
                        .map(r -> r.fieldName + " " + r.compareType + " " + r.value).collect(Collectors.joining("; ")));
            } else if (control instanceof Tab) {
                runtime.print("tab " + control.getKey() + " current " + ((Tab) control).getCurrentTab() + ": " + control.getItems().stream()
                        .map(page -> page.getKey() + " \"" + page.getName() + "\"").collect(Collectors.joining(", ")));
            }
        }
        containers.forEach((key, child) -> runtime.print("container " + key + " holds " + child.pageId + " " + child.parameter.getFormId()));
        if (confirm != null) {
            runtime.print("confirm open: " + confirmMessage);
        }
        if (listRows != null) {
            runtime.print("list of " + ((ListShowParameter) parameter).getBillFormId() + ":");
            listRows.forEach(r -> runtime.print("  " + r.getString("id") + " " + r.getString("number") + " " + r.getString("name")));
        }
    }

    // ---- helpers

    private void checkEditable(String key, String entry, Integer row) {
        if (parameter.getStatus() == OperationStatus.VIEW) {
            throw new IllegalStateException(pageId + " is opened for view");
        }
        if (entry != null && row == null) {
            throw new IllegalStateException(key + " needs a row");
        }
        if (disabled.contains(key) || entry != null && disabled.contains(entry)) {
            throw new IllegalStateException(key + " is disabled");
        }
        if (row != null && locked.contains(cell(key, row))) {
            throw new IllegalStateException(key + " is locked in row " + row);
        }
    }

    /** Adds the key to the set (a disabled control, a locked cell) or takes it out. */
    private static void mark(Set<String> set, String key, boolean on) {
        if (on) {
            set.add(key);
        } else {
            set.remove(key);
        }
    }

    private static String cell(String key, int row) {
        return key + "#" + row;
    }

    /** The row's visible operation buttons, after the grid's package-data listeners have seen them. */
    private List<String> buttons(EntryGrid grid, int row) {
        List<String> keys = new ArrayList<>();
        for (Control column : grid.getItems()) {
            if (column instanceof OperationColumn) {
                List<OperationColItem> items = column.getItems().stream().map(c -> new OperationColItem(c.getKey())).collect(Collectors.toList());
                PackageDataEvent event = new PackageDataEvent(column, model.getEntryEntity(grid.getKey()).get(row), items);
                // Package-data listeners see only operation columns, and only when a row is
                // printed or an operation runs on it; the platform fires packageData as grid data
                // is sent to the client.
                new ArrayList<>(grid.getPackageDataListeners()).forEach(listener -> listener.packageData(event));
                items.stream().filter(OperationColItem::isVisible).forEach(item -> keys.add(item.getOperationKey()));
            }
        }
        return keys;
    }

    @SuppressWarnings("unchecked")
    private Control addControl(Map<String, Object> map) {
        String key = (String) map.get("key");
        Control control = controls.computeIfAbsent(key, k -> newControl(k, String.valueOf(map.get("type"))));
        control.setName((String) map.get("name"));
        control.getItems().clear();
        ((List<Map<String, Object>>) map.getOrDefault("items", new ArrayList<>())).forEach(item -> control.getItems().add(addControl(item)));
        return control;
    }

    private static Control newControl(String key, String type) {
        switch (type) {
            case "TabAp":
                return new Tab(key);
            case "EntryGrid":
                return new EntryGrid(key);
            case "FilterGrid":
                return new FilterGrid(key);
            case "OperationColumn":
                return new OperationColumn(key);
            default:
                return new Control(key);
        }
    }

    private void addFieldControl(FormMeta.Field field) {
        if (controls.containsKey(field.key)) {
            return;
        }
        // Every field but a combo gets a plain Control, so a basedata field cannot open a look-up
        // list here; the platform gives such a field a BasedataEdit whose button opens one.
        if (!"combo".equals(field.type)) {
            controls.put(field.key, new Control(field.key));
            return;
        }
        ComboEdit combo = new ComboEdit(field.key);
        field.items.forEach((value, caption) -> {
            ComboItem item = new ComboItem();
            item.setValue(value);
            item.setCaption(new kd.bos.dataentity.entity.LocaleString(caption));
            combo.getComboItems().add(item);
        });
        controls.put(field.key, combo);
    }

    private static Set<String> descendants(Control control) {
        Set<String> keys = new HashSet<>();
        control.getItems().forEach(item -> {
            keys.add(item.getKey());
            keys.addAll(descendants(item));
        });
        return keys;
    }

    private static String text(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") + "#" + ((DynamicObject) value).getString("id") : String.valueOf(value);
    }
}
