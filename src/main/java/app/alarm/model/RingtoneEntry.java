package app.alarm.model;

/**
 * A row of the ringtone list: a RingtoneGroup header or a StringPair (name, url).
 */
public interface RingtoneEntry {
}
