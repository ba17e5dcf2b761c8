/* Stand-in for the form platform (a host that cannot be had here): a filter condition, one row per
 * compare (field, compare, value). */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {

    private List<FilterRow> filterRows = new ArrayList<>();

    public List<FilterRow> getFilterRows() {
        return filterRows;
    }

    public void setFilterRows(List<FilterRow> filterRows) {
        this.filterRows = filterRows;
    }

    public static class FilterRow {

        public String fieldName;

        public String compareType;

        public String value;
    }
}
