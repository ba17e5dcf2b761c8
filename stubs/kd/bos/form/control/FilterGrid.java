/* Stand-in for the form platform (a host that cannot be had here): a grid that edits a filter condition on an
 * entity, among the given columns (maps with fieldName and caption). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;

    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    private FilterCondition condition = new FilterCondition();

    public FilterGrid(String key) {
        super(key);
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public void SetValue(FilterCondition condition) {
        this.condition = condition;
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState(condition);
    }

    public static class FilterGridState {

        private final FilterCondition filterCondition;

        FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
