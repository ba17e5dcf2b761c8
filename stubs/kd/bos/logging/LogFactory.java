/* Stand-in for the form platform (a host that cannot be had here): makes loggers. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
