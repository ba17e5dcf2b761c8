/* Stand-in for the form platform (a host that cannot be had here): listens to a tab switch. */
package kd.bos.form.control.events;

public interface TabSelectListener {

    void tabSelected(TabSelectEvent args);
}
