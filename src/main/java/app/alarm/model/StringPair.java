/*
 * Plain key and value strings offered as a RingtoneEntry.
 */
package app.alarm.model;

import android.text.TextUtils;

public final class StringPair implements RingtoneEntry {
    public StringPair() {
    }

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        StringPair other = (StringPair) obj;
        // TextUtils.equals treats two nulls as equal, so pairs whose null parts match compare
        // equal.
        return TextUtils.equals(this.key, other.key) && TextUtils.equals(this.value, other.value);
    }
}
