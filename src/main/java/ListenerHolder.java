/*
 * Holds the one-shot callback of a pending list request: the handler of the server's list reply
 * runs it once with the list and clears it.
 */
public final class ListenerHolder {
    public static EventHandler listener;
}
