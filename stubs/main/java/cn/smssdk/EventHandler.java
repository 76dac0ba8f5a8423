package cn.smssdk;

/**
 * Stand-in for the SMS-code service's event callback (an outside service that cannot be had here).
 * Subclasses override afterEvent; SMSSDK calls it with the event, the result and the event's data
 * (a Throwable when the result is an error).
 */
public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
