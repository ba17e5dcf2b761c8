/* Stand-in for the form platform (a host that cannot be had here): the records picked in a list. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
