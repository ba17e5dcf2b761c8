/* Stand-in for the form platform (a host that cannot be had here): an entity's metadata. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class MainEntityType {

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
