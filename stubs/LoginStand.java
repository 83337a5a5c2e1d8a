/*
 * LoginStand: part of the stand-in game server (GameServerStub), for the jobs of the login screen
 * (issue 12). It lets the login screen's "Tải phiên bản mới" (122/2/8, answered by AccountStand)
 * through before login, answers 33 (what a client asks a server it was redirected to) with "log in
 * here", and holds the test-only push of a redirect (32) to another stand-in.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class LoginStand {
    private LoginStand() {
    }

    static void register(GameServerStub server) {
        server.openBeforeLogin(122, 2, 8);
        server.on(33, (s, sub, in) -> relogin(server, s, in));
    }

    /** 33 [U ""]: a client that a redirect brought here asks where to log in: 33 [Z false, U host, I port] = here. */
    private static void relogin(GameServerStub server, GameServerStub.Session s, DataInputStream in) throws IOException {
        in.readUTF();
        s.send(new GameServerStub.Out(33).z(false).u(s.socket.getLocalAddress().getHostAddress()).i(server.port()));
    }

    /**
     * Test-only: moves the player {@code name}, logged in on {@code from}, to {@code to}, which gets
     * the record (as servers that share one account store would), and sends the player's sessions the
     * redirect 32 [Z true, I 0, U host, I port] to {@code to}. Returns how many sessions were sent it.
     */
    static int redirect(GameServerStub from, String name, GameServerStub to) {
        List<GameServerStub.Session> sessions = new ArrayList<GameServerStub.Session>();
        List<GameServerStub.Player> players = new ArrayList<GameServerStub.Player>();
        synchronized (from) {
            for (GameServerStub.Session s : from.sessions) {
                if (s.player != null && s.player.name.equals(name)) {
                    sessions.add(s);
                    players.add(s.player);
                }
            }
        }
        for (int i = 0; i < sessions.size(); i++) {
            GameServerStub.Player p = players.get(i);
            synchronized (to) {
                to.accounts.put(p.name, p);
                to.playersById.put(p.id, p);
            }
            GameServerStub.Session s = sessions.get(i);
            s.send(new GameServerStub.Out(32).z(true).i(0).u(s.socket.getLocalAddress().getHostAddress()).i(to.port()));
        }
        return sessions.size();
    }
}
