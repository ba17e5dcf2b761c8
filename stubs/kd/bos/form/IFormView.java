/* Stand-in for the form platform (a host that cannot be had here): a view of an open form; standin.FormView
 * is the runtime's view. */
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    IFormView getParentView();

    AbstractFormDataModel getModel();

    Control getControl(String key);

    FormShowParameter getFormShowParameter();

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    Object getReturnData();

    void setReturnData(Object data);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showTipNotification(String message);

    <T> T getService(Class<T> type);
}
