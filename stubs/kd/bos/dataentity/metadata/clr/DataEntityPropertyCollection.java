/* Stand-in for the form platform (a host that cannot be had here): the properties of an entity. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public boolean containsKey(String name) {
        return stream().anyMatch(property -> property.getName().equals(name));
    }
}
