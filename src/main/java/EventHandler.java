/**
 * A single callback takes an untyped event, and each implementer casts it to the type it expects.
 */
public interface EventHandler {

    void handleEvent(Object event);
}
