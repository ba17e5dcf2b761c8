/* Stand-in for the form platform (a host that cannot be had here): builds the readable text of a
 * condition: each row as field caption, compare and value, joined by AND. */
package kd.bos.entity.filter;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * Joins each condition row as caption, compare and value with " AND " into one filter group, and
 * gives null from getFilterObject until buildFilter has run; a caption falls back to the raw field
 * name.
 */
public class FilterBuilder {

    private final MainEntityType entityType;

    private final FilterCondition condition;

    private FilterObject filterObject;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean forList) {
        this.entityType = entityType;
        this.condition = condition;
    }

    public void buildFilter(boolean forList) {
        String text = condition.getFilterRows().stream()
                .map(row -> caption(row.fieldName) + " " + row.compareType + " " + row.value)
                .collect(Collectors.joining(" AND "));
        filterObject = new FilterObject(text);
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }

    private String caption(String fieldName) {
        String name = fieldName.split("\\.")[0];
        for (IDataEntityProperty property : entityType == null ? new java.util.ArrayList<IDataEntityProperty>() : entityType.getProperties()) {
            if (property.getName().equals(name) && property.getDisplayName() != null) {
                return property.getDisplayName().toString();
            }
        }
        return fieldName;
    }

    public static class FilterObject {

        private final FilterResult filterResult;

        FilterObject(String text) {
            filterResult = new FilterResult(text);
        }

        public FilterResult getFilterResult() {
            return filterResult;
        }
    }

    public static class FilterResult {

        private final String[] filterGroup;

        FilterResult(String text) {
            filterGroup = new String[]{text};
        }

        public String[] getFilterGroup() {
            return filterGroup;
        }
    }
}
