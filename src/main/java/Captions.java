/*
 * The small caption table of the UI toolkit: soft-key labels of sheets, pickers and the text input,
 * the SMS form's texts and the wait prompt.
 */
public class Captions {

    public static String get(int id) {
        switch (id) {
            case 0:
                return "Đóng";
            case 1:
                return "Gửi";
            case 2:
                return "Xóa";
            case 6:
                return "OK";
            case 7:
                return "Chọn";
            case 8:
                return "Hủy";
            case 9:
                return "Gửi";
            case 10:
                return "Nội dung";
            case 11:
                return "Không thể kết nối";
            case 12:
                return "Thông báo";
            case 13:
                return "Gửi tin nhắn thất bại";
            case 14:
                return "Số điện thoại";
            case 15:
                return "Bạn chưa nhập số điện thoại";
            case 16:
                return "Tùy chọn";
            case 17:
                return "Soạn thảo";
            case 22:
                return "Xin chờ...";
            default:
                return String.valueOf(id);
        }
    }
}
