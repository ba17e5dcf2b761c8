/* Stand-in for the form platform (a host that cannot be had here): an entry row has been added. */
package kd.bos.entity.datamodel.events;

public class AfterAddRowEventArgs {
}
