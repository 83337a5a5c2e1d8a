/**
 * An event callback that passes its stored code and the payload's timestamp to
 * FarmScreen2.queueDig for its owner, then refreshes the owner.
 */
final class SendHandler implements EventHandler {
    private final FarmScreen2 owner;
    private final int code;
    private final CardState payload;

    SendHandler(final FarmScreen2 owner, final int code, final CardState payload) {
        super();
        this.owner = owner;
        this.code = code;
        this.payload = payload;
    }

    public final void handleEvent(final Object o) {
        FarmScreen2.queueDig(this.owner, this.code, (byte) 0x5D, this.payload.id, -1);
        owner.dismissSheet();
    }
}
