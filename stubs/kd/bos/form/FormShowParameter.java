/* Stand-in for the form platform (a host that cannot be had here): what a form is opened with. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/**
 * Keeps the form id, custom params, status (EDIT by default), close callback and open style;
 * setShowTitle stores nothing.
 */
public class FormShowParameter {

    private final Map<String, Object> customParams = new HashMap<>();

    private final OpenStyle openStyle = new OpenStyle();

    private String formId;

    private OperationStatus status = OperationStatus.EDIT;

    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setShowTitle(boolean showTitle) {
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
