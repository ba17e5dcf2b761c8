/* Stand-in for the form platform (a host that cannot be had here): the buttons of a confirm. */
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
