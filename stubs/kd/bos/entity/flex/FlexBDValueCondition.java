/* Stand-in for the form platform (a host that cannot be had here): a condition with its description. */
package kd.bos.entity.flex;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.FilterCondition;

public class FlexBDValueCondition {

    private LocaleString description;

    private FilterCondition filterCondition;

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
