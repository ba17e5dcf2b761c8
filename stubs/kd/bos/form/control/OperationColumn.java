/* Stand-in for the form platform (a host that cannot be had here): a grid's column of operation buttons. */
package kd.bos.form.control;

public class OperationColumn extends Control {

    public OperationColumn(String key) {
        super(key);
    }
}
