/* Stand-in for the form platform (a host that cannot be had here): a form is about to close. */
package kd.bos.form.events;

public class BeforeClosedEvent {
}
