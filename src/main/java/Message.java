/**
 * Holds a small record of a kind, a long value and a state, and separately maps integer ids to
 * fixed Vietnamese interface strings. getMessage switches over a sparse set of ids, and any id it
 * does not list falls back to that id's decimal text, so it never returns null. The instance
 * fields and the static lookup share no state.
 */
public class Message
{
    /**
     * Category code; callers decide its meaning, and the no-argument constructor leaves it 0.
     */
    public int    kind;
    /**
     * Payload stored as long, so values beyond int range fit without truncation.
     */
    public long   value;
    public int    state;

    /**
     * Copies all three arguments. state briefly holds -1, but the last assignment replaces it, so
     * the stored state always equals the argument, e.g. Message(2, 10L, 5) keeps state 5.
     */
    public Message(int kind, long value, int state)
    {
        this.state   = -1;
        this.kind    = kind;
        this.value   = value;
        this.state   = state;
    }

    /**
     * Leaves kind, value and state at their Java defaults of 0.
     */
    public Message()
    {
    }

    /**
     * Looks up the text for an id with a switch; gaps between ids, such as 42 to 45, are not
     * errors and fall through to the numeric fallback below.
     */
    public static String getMessage(int id)
    {
        switch (id)
        {
            case 30:
                {
                 return "Game cần mở trình duyệt web. Hãy thoát game nếu như không thấy hiển thị trang web.";
                }
            case 40:
                {
                 return "Gọi tổng đài";
                }
            case 41:
                {
                 return "Thôi";
                }
            case 46:
                {
                 return "Không thể gởi tin nhắn đăng ký. Xin kiểm tra tiền và thử khởi động lại game.";
                }
            case 63:
                {
                 return "Xóa dữ liệu";
                }
            case 64:
                {
                 return "Đóng";
                }
            case 73:
                {
                 return "Bạn muốn xoá dữ liệu?";
                }
            case 82:
                {
                 // Connection-failure text naming GPRS, 3G and Wifi;
                 // EventHandler2.showConnectionError uses it as its dialog body.
                 return "Kết nối thất bại. Xin kiểm tra lại GPRS, 3G, Wifi hoặc cập nhật lại máy chủ.";
                }
            case 83:
                {
                 return "Đang kết nối...";
                }
            case 87:
                {
                 return "Tiếp tục";
                }
            case 103:
                {
                 return "Hủy";
                }
            case 116:
                {
                 return "Tải";
                }
            case 132:
                {
                 return "Vui lòng nhập Nick ID muốn đăng ký vào ô trên.";
                }
            case 133:
                {
                 return "Bạn phải nhập password đăng ký.";
                }
            case 138:
                {
                 return "Sự kiện";
                }
            case 139:
                {
                 return "Thoát game";
                }
            case 140:
                {
                 return "Kb, bạn có muốn thoát khỏi ứng dụng không?";
                }
            case 154:
                {
                 return "Quên mật khẩu";
                }
            case 167:
                {
                 // Begins lowercase ("has already been used by someone else"), so it is written to
                 // follow a name the caller places in front of it.
                 return "đã được người khác sử dụng. Xin chọn tên khác.";
                }
            case 174:
                {
                 return "Bạn phải dùng số điện thoại đăng ký nick để lấy mật khẩu.";
                }
            case 178:
                {
                 return "Tên muốn lấy mật khẩu không được rỗng!";
                }
            case 205:
                {
                 return "Hỗ trợ";
                }
            case 214:
                {
                 return "Bạn của tôi";
                }
            case 220:
                {
                 return "Thông tin";
                }
            case 222:
                {
                 return "Giới thiệu";
                }
            case 223:
                {
                 // Contains embedded newlines, so a dialog that honours \n shows it on three
                 // lines.
                 return "Không thể lấy thông tin\nVui lòng xem thông tin tại đia chỉ\nhttp://portal.example.";
                }
            case 249:
                {
                 return "Quy định";
                }
            case 265:
                {
                 return "Đang đăng nhập...";
                }
            case 266:
                {
                 return "Đăng nhập";
                }
            case 275:
                {
                 return "Menu";
                }
            case 291:
                {
                 // States a fixed minimum of 1000 dong in the main account for password recovery;
                 // the amount is part of the text, not a parameter.
                 return "Bạn cần có ít nhất 1000 đồng trong tài khoản chính để lấy mật khẩu.";
                }
            case 298:
                {
                 return "Tên";
                }
            case 299:
                {
                 return "Chuyển cho";
                }
            case 300:
                {
                 return "Không";
                }
            case 322:
                {
                 return "Password bạn vừa gõ không khớp với password phía trên.";
                }
            case 330:
                {
                 // First half of a sentence whose second half is id 362; id 331 holds the same
                 // sentence joined into one string.
                 return "Nếu chưa có tên,";
                }
            case 331:
                {
                 return "Nếu chưa có tên, xin đăng ký";
                }
            case 337:
                {
                 return "OK";
                }
            case 348:
                {
                 return "M.Kh:";
                }
            case 350:
                {
                 return "Thành công, xin vui lòng chờ hệ thống gởi tin nhắn mật khẩu mới cho bạn";
                }
            case 352:
                {
                 return "Xin chờ...";
                }
            case 353:
                {
                 return "Bản quyền 2012 Acme Games.";
                }
            case 354:
                {
                 return "Giấy phép cung cấp MXH số 35/GXN-TTĐT. Cấp ngày 06/05/2011.";
                }
            case 356:
                {
                 return "Số điện thoại này có phải là số dùng để đăng ký nick không?";
                }
            case 362:
                {
                 // Lowercase continuation that completes id 330 ("please register.").
                 return "xin đăng ký.";
                }
            case 363:
                {
                 return "Xin chờ";
                }
            case 371:
                {
                 return "Tên chương trình";
                }
            case 375:
                {
                 return "Mật khẩu";
                }
            case 376:
                {
                 return "Số lượng";
                }
            case 385:
                {
                 return "Đăng ký";
                }
            case 386:
                {
                 return "Đang đăng ký...";
                }
            case 387:
                {
                 return "Đã gửi thông tin đăng ký thành công. Xin thoát game và chờ giây lát.";
                }
            case 390:
                {
                 return "Xóa bộ nhớ tạm thành công.";
                }
            case 393:
                {
                 return "Tên không được trống.";
                }
            case 394:
                {
                 return "Mật khẩu không được rỗng.";
                }
            case 397:
                {
                 return "Nhập lại";
                }
            case 428:
                {
                 return "Chọn máy chủ";
                }
            case 435:
                {
                 return "Đang gửi tin nhắn...";
                }
            case 482:
                {
                 return "Gõ lại";
                }
            case 488:
                {
                 return "Nhớ thông tin";
                }
            case 503:
                {
                 return "Tặng bạn bè";
                }
            case 519:
                {
                 return "Nhập tên cần lấy lại mật khẩu";
                }
            case 548:
                {
                 return "Cập nhật";
                }
            case 552:
                {
                 return "Kết nối thất bại. Bạn có muốn cập nhật thông tin máy chủ không?";
                }
            case 553:
                {
                 return "Không thể cập nhật danh sách máy chủ. Mời bạn thử lại sau";
                }
            case 557:
                {
                 return "Phiên bản";
                }
            case 580:
                {
                 // "Yes", used by EventHandler2 as the label of its confirming command.
                 return "Có";
                }
            case 604:
                {
                 // Ends with a space, so text appended after it stays separated from the word.
                 return "Bạn đã dùng ";
                }
            case 605:
                {
                 return "Trợ giúp";
                }
        }
        // Fallback for unlisted ids: getMessage(5) returns "5", which makes a missing entry
        // visible on screen instead of failing.
        return String.valueOf(id);
    }
}
