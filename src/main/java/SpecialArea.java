/*
 * The "Tiền trang" bank, reached from the area map and from the main menu. open asks the server
 * for its list of top-up methods (request 44); the reply, also 44, closes the wait dialog, clears
 * Packet.pending and opens the provider list screen.
 */
public final class SpecialArea {
    public static void open() {
        Packet.pending = true;
        Packet packet = new Packet(44);
        Network.connection.send(packet);
        packet.close();
    }
}
