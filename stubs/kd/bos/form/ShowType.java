/* Stand-in for the form platform (a host that cannot be had here): where a form is shown. */
package kd.bos.form;

public enum ShowType {
    Modal, InContainer
}
