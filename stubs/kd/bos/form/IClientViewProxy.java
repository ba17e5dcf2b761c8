/* Stand-in for the form platform (a host that cannot be had here): calls a control's method on the client. */
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String method, Object... args);
}
