/* Stand-in for the form platform (a host that cannot be had here): texts are given as they stand. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
