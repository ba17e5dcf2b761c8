/* Stand-in for the form platform (a host that cannot be had here): one operation button of a row. */
package kd.bos.form.operatecol;

public class OperationColItem {

    private final String operationKey;

    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
