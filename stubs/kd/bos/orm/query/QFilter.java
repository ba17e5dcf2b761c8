/* Stand-in for the form platform (a host that cannot be had here): a condition on records; on a reference it
 * compares the referenced record's id. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Any compare other than "=" throws here; the platform's QFilter also takes others, such
        // as ">", "<" and "in".
        if (!"=".equals(cp)) {
            throw new UnsupportedOperationException("compare " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        return String.valueOf(value).equals(String.valueOf(actual)) && ands.stream().allMatch(filter -> filter.test(record));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
