/* Stand-in for the form platform (a host that cannot be had here): a plain field property. */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {

    private final String name;

    private final String alias;

    private final LocaleString displayName;

    public FieldProp(String name, String alias, String displayName) {
        this.name = name;
        this.alias = alias;
        this.displayName = displayName == null ? null : new LocaleString(displayName);
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }
}
