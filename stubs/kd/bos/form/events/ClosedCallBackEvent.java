/* Stand-in for the form platform (a host that cannot be had here): a form that this plugin opened has closed. */
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final String actionId;

    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
