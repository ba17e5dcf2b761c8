/* Stand-in for the form platform (a host that cannot be had here): how a form is shown. */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.Modal;

    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    public void setInlineStyleCss(StyleCss styleCss) {
    }
}
