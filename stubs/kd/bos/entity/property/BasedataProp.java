/* Stand-in for the form platform (a host that cannot be had here): a property that refers to base data. */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name, String alias, String displayName) {
        super(name, alias, displayName);
    }
}
