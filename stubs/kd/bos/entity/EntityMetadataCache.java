/* Stand-in for the form platform (a host that cannot be had here): serves the entity metadata of the stand-in's data file. */
package kd.bos.entity;

import standin.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Store.entityType(entityNumber);
    }
}
