package cn.quatevia.event;

/**
 * Marker event with no payload; only its type matters.
 */
public class ReturnFromSettingEvent {
}
