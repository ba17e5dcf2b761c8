/* Stand-in for the form platform (a host that cannot be had here): the status a form is opened in. */
package kd.bos.bill;

public enum OperationStatus {
    EDIT, VIEW
}
