/* Stand-in for the form platform (a host that cannot be had here): the grid of an entry: its selected rows
 * and the listeners that package a row's operation buttons. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.PackageDataListener;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {

    private final List<PackageDataListener> packageDataListeners = new ArrayList<>();

    private int[] selectRows = new int[0];

    public EntryGrid(String key) {
        super(key);
    }

    public void addRowClickListener(RowClickEventListener listener) {
    }

    public void addPackageDataListener(PackageDataListener listener) {
        packageDataListeners.add(listener);
    }

    public List<PackageDataListener> getPackageDataListeners() {
        return packageDataListeners;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void setSelectRows(int[] selectRows) {
        this.selectRows = selectRows;
    }
}
