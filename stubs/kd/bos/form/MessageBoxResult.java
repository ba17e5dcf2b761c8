/* Stand-in for the form platform (a host that cannot be had here): the answer to a confirm. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, Cancel
}
