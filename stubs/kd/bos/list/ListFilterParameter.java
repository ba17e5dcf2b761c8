/* Stand-in for the form platform (a host that cannot be had here): the filter of a list. */
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
