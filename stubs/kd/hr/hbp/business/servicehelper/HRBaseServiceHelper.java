/* Stand-in for the form platform (a host that cannot be had here): queries the records of an entity in the
 * stand-in's data file; every filter must pass. Whole records are returned. */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return Store.records(entityName).stream()
                .filter(record -> Arrays.stream(filters).allMatch(filter -> filter.test(record)))
                .toArray(DynamicObject[]::new);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] records = query(fields, filters);
        return records.length == 0 ? null : records[0];
    }
}
