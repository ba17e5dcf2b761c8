/* Stand-in for the form platform (a host that cannot be had here): a cell about to be shown: its column, its
 * row and the value to show. */
package kd.bos.form.control.events;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent {

    private final Object source;

    private final DynamicObject rowData;

    private final Object formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        this.source = source;
        this.rowData = rowData;
        this.formatValue = formatValue;
    }

    public Object getSource() {
        return source;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public Object getFormatValue() {
        return formatValue;
    }
}
