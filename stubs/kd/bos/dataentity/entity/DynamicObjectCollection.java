/* Stand-in for the form platform (a host that cannot be had here): the rows of an entry. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
