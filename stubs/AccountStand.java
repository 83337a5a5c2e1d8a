/*
 * AccountStand: part of the stand-in game server (see GameServerStub), for issue 19: the account
 * and settings jobs and the payment paths that start from them. It answers a change of password
 * (100) from the account's state, the request for the new version (122/2/8) with a browser link
 * (72 kind 3) to this stand-in's own HTTP port, and, when a test switches it on, a registration
 * (35) with the dialog of a paid registration SMS (DialogScreen) instead of an account. The push*
 * methods are for tests: they send what the real server sends on its own (the background SMS of
 * 74, a browser link of 72). Payment paths answer unpaid: nothing here grants money or an account.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class AccountStand {
    private final GameServerStub server;
    /** When on, a registration (35) asks for a paid SMS and creates no account (tests switch it). */
    public volatile boolean smsRegistration;

    private AccountStand(GameServerStub server) {
        this.server = server;
    }

    static void register(GameServerStub server) {
        AccountStand a = of(server);
        server.on(100, a::changePassword);
        server.on(122, 2, 8, a::newVersion);
    }

    /** The account stand of a stand-in (tests use it). */
    public static AccountStand of(GameServerStub server) {
        return server.part(AccountStand.class, AccountStand::new);
    }

    /**
     * Called by GameServerStub.register for a free name: in SMS-registration mode, answers 35 with
     * the SMS to send (body, number) and returns true; the account would come with the paid SMS.
     */
    static boolean smsRegistration(GameServerStub server, GameServerStub.Session s, String name) {
        AccountStand a = of(server);
        if (a == null || !a.smsRegistration) {
            return false;
        }
        s.send(new GameServerStub.Out(35).u("Để hoàn tất đăng ký tài khoản " + name + ", hãy gửi tin nhắn "
                + "GF DK " + name + " tới " + GameServerStub.SMS_NUMBER + ".").z(true)
                .u("GF DK " + name).u(GameServerStub.SMS_NUMBER));
        return true;
    }

    /** 100 [I id, U current, U new]: the password changes when the current one matches; 100 [U text]. */
    private void changePassword(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        int id = in.readInt();
        String current = in.readUTF();
        String next = in.readUTF();
        GameServerStub.Player p = s.player;
        String text;
        if (p == null || p.id != id) {
            text = "Bạn cần đăng nhập để đổi mật khẩu.";
        } else if (!p.password.equals(current)) {
            text = "Mật khẩu hiện tại không đúng, mật khẩu chưa được đổi.";
        } else if (next.length() == 0) {
            text = "Mật khẩu mới không được để trống.";
        } else {
            p.password = next;
            text = "Đổi mật khẩu thành công. Lần đăng nhập sau hãy dùng mật khẩu mới.";
        }
        s.send(new GameServerStub.Out(100).u(text));
    }

    /** 122/2/8: the new version: a browser link (72 kind 3) to the download on this stand-in. */
    private void newVersion(GameServerStub.Session s, int sub, DataInputStream in) throws IOException {
        s.send(new GameServerStub.Out(72).b(3).u(downloadUrl(s)));
    }

    /** Where this stand-in says the new version is: its own HTTP port, as the client reached it. */
    String downloadUrl(GameServerStub.Session s) {
        return "http://" + s.socket.getLocalAddress().getHostAddress() + ":" + server.port() + "/goFarm.jad";
    }

    // ---- pushes (tests): what the server sends on its own ----

    /** 74 [U body, U number, U text]: asks the phone to send a paid SMS in the background. */
    public void pushSms(String to, String body, String number, String confirmText) {
        send(to, new GameServerStub.Out(74).u(body).u(number).u(confirmText));
    }

    /** 72 [B kind, U url]: a browser link (kind 3 or 10). */
    public void pushLink(String to, int kind, String url) {
        send(to, new GameServerStub.Out(72).b(kind).u(url));
    }

    private void send(String to, GameServerStub.Out packet) {
        synchronized (server) {
            for (GameServerStub.Session s : server.sessions) {
                if (s.player != null && s.player.name.equals(to)) {
                    s.send(packet);
                    return;
                }
            }
        }
        throw new IllegalStateException(to + " is not logged in");
    }
}
