/* Stand-in for the form platform (a host that cannot be had here): a property of an entity. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    String getAlias();

    LocaleString getDisplayName();
}
