/* Stand-in for the form platform (a host that cannot be had here): a dialog's size; the console draws none. */
package kd.bos.form;

public class StyleCss {

    public void setWidth(String width) {
    }

    public void setHeight(String height) {
    }
}
