/* Stand-in for the form platform (a host that cannot be had here): a display text. */
package kd.bos.dataentity.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class LocaleString {

    private final String value;

    @JsonCreator
    public LocaleString(String value) {
        this.value = value;
    }

    @JsonValue
    @Override
    public String toString() {
        return value;
    }
}
