/* Stand-in for the form platform (a host that cannot be had here): told before a grid shows a row's cell. */
package kd.bos.form.control.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent event);
}
