/* Stand-in for the form platform (a host that cannot be had here): listens to a grid's row clicks. */
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
