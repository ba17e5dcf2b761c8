/* Stand-in for the form platform (a host that cannot be had here): an operation that has run. */
package kd.bos.form.events;

public class AfterDoOperationEventArgs {

    private final String operateKey;

    public AfterDoOperationEventArgs(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
