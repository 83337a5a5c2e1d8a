/**
 * Maps integer ids to fixed Vietnamese user-interface strings through the static getLabel, and
 * separately carries a name, host and port in three public fields. The lookup is one switch in
 * which every listed case returns a string literal. It reads no fields and keeps no state, so it
 * can be called at any time, in any order, without an instance. Any id without a case yields the
 * id's own decimal text; this covers gaps in the numbering and negative values. The instance
 * fields are set by the five-argument constructor or left at their defaults by the empty one.
 */
public class LocalizedStrings {
    /**
     * Public and mutable, so any code holding an instance can overwrite it. It is null after the
     * no-argument constructor and holds whatever reference was passed to the five-argument one,
     * null included.
     */
    public String name;
    /**
     * Stored exactly as given, with no trimming, format check or null check, so an empty or
     * malformed value passes through unchanged.
     */
    public String host;
    /**
     * Accepts any int, including zero and negative numbers; no range check is applied here. It
     * defaults to 0 when the no-argument constructor is used.
     */
    public int port;
    
    /**
     * Assigns name, host and port straight from the arguments, in that order, with no validation.
     * Because the fields are public, the values can still be changed after construction.
     */
    public LocalizedStrings(final String name, final String host, final int port, final int left, final int top) {
        this.name = name;
        this.host = host;
        this.port = port;
    }
    
    /**
     * Leaves name and host as null and port as 0. Callers that use this form must assign the
     * fields themselves before reading them.
     */
    public LocalizedStrings() {
    }
    
    /**
     * Static and stateless: the result depends only on id, and each listed case returns a string
     * literal. Java interns literals, so repeated calls with the same listed id return the same
     * String object. Unlisted ids get a new String from Integer.toString on each call. The method
     * never returns null and throws for no int input. For example, getLabel(11) returns the close
     * label, and getLabel(73) returns "73" because 73 has no case.
     */
    public static String getLabel(final int id) {
        // Every case body ends in a return, so there is no fall-through even though no break
        // statements appear. The cases are listed in rising order but skip many values, and those
        // skipped values reach the default.
        switch (id) {
            // Ids 0 to 9 hold crop and market labels: price, type, times, harvest, yield, growth
            // and regrowth time, unit sale price, total thóc collected and quantity.
            case 0: {
                return "Giá";
            }
            case 1: {
                return "Loại";
            }
            // A single lowercase word with no surrounding spaces. Any text joined to it needs its
            // own spacing.
            case 2: {
                return "lần";
            }
            case 3: {
                return "Thu hoạch";
            }
            case 4: {
                return "Sản lượng";
            }
            case 5: {
                return "Sinh trưởng trong";
            }
            case 6: {
                return "Tái sinh trưởng trong";
            }
            case 7: {
                return "Giá bán mỗi đơn vị";
            }
            case 8: {
                return "Tổng thóc thu về";
            }
            case 9: {
                return "Số lượng";
            }
            // Ids 10 and 11 are the short select and close actions, and id 12 is the prompt
            // telling the player to press key 5 to continue.
            case 10: {
                return "Chọn";
            }
            case 11: {
                return "Đóng";
            }
            case 12: {
                return "Nhấn phím 5 để tiếp tục";
            }
            // Ids 13 to 19 cover login and registration. Ids 18 and 19 split the re-enter password
            // prompt into two words, so a caller that joins them must add the space between.
            case 13: {
                return "Đăng nhập";
            }
            case 14: {
                return "Đăng ký";
            }
            case 15: {
                return "Thoát";
            }
            case 16: {
                return "Tên";
            }
            case 17: {
                return "Mật khẩu";
            }
            case 18: {
                return "Nhập lại";
            }
            case 19: {
                return "m.khẩu";
            }
            // Ids 20 to 25 are top-level menu titles: tools, shop, warehouse, my friends, guide
            // and the bank-style money screen.
            case 20: {
                return "Công cụ";
            }
            case 21: {
                return "Cửa hàng";
            }
            case 22: {
                return "Nhà kho";
            }
            case 23: {
                return "Bạn bè tôi";
            }
            case 24: {
                return "Hướng dẫn";
            }
            case 25: {
                return "Tiền trang";
            }
            case 26: {
                return "";
            }
            case 27: {
                return "Xem";
            }
            case 28: {
                return "Mua";
            }
            case 29: {
                return "Không có vật dụng trong kho";
            }
            case 30: {
                return "Các vật dụng trong kho";
            }
            case 31: {
                return "Tổng giá trị";
            }
            case 32: {
                return "Bán";
            }
            case 33: {
                return "Bán tất cả";
            }
            // Case 34 returns the same text as case 9. The two ids are separate literals, so
            // editing one leaves the other unchanged.
            case 34: {
                return "Số lượng";
            }
            case 35: {
                return "Số lượng bán";
            }
            case 36: {
                return "Xóa";
            }
            case 37: {
                return "Menu";
            }
            case 38: {
                return "Bạn từ iWin";
            }
            case 39: {
                return "Bạn của tôi";
            }
            case 40: {
                return "Mời chơi";
            }
            case 41: {
                return "Top người chơi";
            }
            // Ids 42 to 44 are error messages for connection failure, lost connection and wrong
            // account or password. Ids 48 and 52 are waiting and connecting notices.
            case 42: {
                return "Kết nối thất bại. Xin kiểm tra cấu hình WiFi/GPRS";
            }
            case 43: {
                return "Mất kết nối";
            }
            case 44: {
                return "Thông tin tài khoản hoặc mật khẩu không chính xác";
            }
            case 45: {
                return "Trộm";
            }
            case 46: {
                return "Thôi";
            }
            // Case 47 is the yes answer. The matching no text appears under both id 55 and id 177,
            // so the two no labels must be edited separately to stay identical.
            case 47: {
                return "Có";
            }
            case 48: {
                return "Xin chờ giây lát...";
            }
            case 49: {
                return "Giao dịch thành công.";
            }
            case 50: {
                return "Giao dịch thất bại.";
            }
            case 51: {
                return "Túi đồ rỗng, vào cửa hàng để mua.";
            }
            case 52: {
                return "Đang kết nối...";
            }
            case 53: {
                return "Thăm bạn";
            }
            case 54: {
                return "Kết bạn";
            }
            case 55: {
                return "Không";
            }
            case 56: {
                return "Tặng game";
            }
            case 57: {
                return "Cấp";
            }
            case 58: {
                return "Kết bạn với";
            }
            case 59: {
                return "OK";
            }
            case 60: {
                return "Trở về";
            }
            case 61: {
                return "Giới thiệu vFarm";
            }
            case 62: {
                return "Đổi m.khẩu";
            }
            case 63: {
                return "Thông tin";
            }
            case 64: {
                return "Đang tải dữ liệu...";
            }
            case 65: {
                return "Nhắn tin";
            }
            case 66: {
                return "Gửi";
            }
            case 67: {
                return "Trả lời";
            }
            case 68: {
                return "Gọi hỗ trợ";
            }
            case 69: {
                return "C.năng khác";
            }
            case 70: {
                return "Tặng quà";
            }
            case 71: {
                return "Thị trường";
            }
            case 72: {
                // Id 72 is the self label. No case follows for 73, so getLabel(73) reaches the
                // default and returns the string "73".
                return "Bản thân";
            }
            case 74: {
                return "Đổi avatar";
            }
            case 75: {
                return "Bạn đề nghị";
            }
            case 76: {
                return "Chat";
            }
            case 77: {
                return "Tìm kiếm";
            }
            case 78: {
                return "Tạo thức ăn";
            }
            case 79: {
                return "Xem t.tin";
            }
            // Ids 80 and 81 return single plus and minus signs rather than words.
            case 80: {
                return "+";
            }
            case 81: {
                return "-";
            }
            // Id 82 has no case and returns "82". Case 83, the food shop title, repeats the text
            // of case 185.
            case 83: {
                return "Cửa hàng thực phẩm";
            }
            case 84: {
                return "thóc";
            }
            case 85: {
                return "Quan sát";
            }
            case 86: {
                return "Bạn muốn thoát?";
            }
            case 87: {
                return "Không có gì để thu hoạch.";
            }
            // Cases 88 and 89 end with the word for price followed by a space. A price appended to
            // either one is therefore separated by exactly that one space. For example, case 89
            // followed by "100" reads as the sell prompt, then a space, then 100.
            case 88: {
                return "Sản phẩm của con thú này sẽ mất nếu không thu hoạch trước. Bạn thực sự muốn bán con thú này với giá ";
            }
            case 89: {
                return "Bán con thú này với giá ";
            }
            case 90: {
                return "Cho ăn ";
            }
            case 91: {
                return "Sức khỏe: ";
            }
            case 92: {
                return "Kháng bệnh: ";
            }
            case 93: {
                return "Năng lượng: ";
            }
            case 94: {
                return "Tuổi: ";
            }
            case 95: {
                return "Giá bán: ";
            }
            // This literal has a space on both sides, so text placed before or after it needs no
            // extra spacing.
            case 96: {
                return " 1 lần ";
            }
            case 97: {
                return "Nhu cầu: ";
            }
            case 98: {
                return "Bệnh: ";
            }
            // Case 99 ends in a space, so a level number appended to it follows the congratulation
            // text after one space.
            case 99: {
                return "Chúc mừng, cấp độ của bạn hiện giờ là ";
            }
            case 100: {
                return "Không có bệnh.";
            }
            case 101: {
                return "Cho uống thuốc?";
            }
            case 102: {
                return "Cho uống thuốc? Tốn ";
            }
            case 103: {
                return "Cho ăn thức ăn thường?";
            }
            case 104: {
                return "thành công";
            }
            case 105: {
                return "Bạn muốn trở về nông trại của mình?";
            }
            case 106: {
                return "Mua ô đất";
            }
            // Ids 107 and 108 end with a colon and a space, in the same label-then-value form used
            // by ids 91 to 98.
            case 107: {
                return "Giá tiền: ";
            }
            case 108: {
                return "Cấp yêu cầu: ";
            }
            case 109: {
                return "Cây trong ô này sẽ mất vĩnh viễn, bạn có chắc muốn tiếp tục?";
            }
            case 110: {
                return "Bạn không thể diệt sâu/cỏ bạn đã thả";
            }
            case 111: {
                return "Cây chưa đến giai đoạn thu hoạch";
            }
            case 112: {
                return "Bạn không thể thả sâu vào cây ở giai đoạn này";
            }
            // The number 3 in ids 113 and 115 is part of the message text only; this method does
            // not count or enforce anything.
            case 113: {
                return "Bạn đã thả sâu 3 lần ở giai đoạn này rồi";
            }
            case 114: {
                return "Bạn không thể thả cỏ vào cây ở giai đoạn thu hoạch";
            }
            case 115: {
                return "Bạn đã thả cỏ 3 lần ở giai đoạn này rồi";
            }
            case 116: {
                return "Bạn không thể trộm 2 lần trên cùng một cây";
            }
            case 117: {
                return "Mảnh đất này đã có cây";
            }
            // The stage numbers in case 118 are fixed characters inside the literal, not values
            // filled in at call time, so they stay the same on every call.
            case 118: {
                return "g.doan 4 (10000/10000)";
            }
            case 119: {
                return "Bị trộm";
            }
            // Ids 120 and 121 are bare opening and closing parentheses.
            case 120: {
                return "(";
            }
            case 121: {
                return ")";
            }
            case 122: {
                return "Tôi trộm ";
            }
            // Cases 123 and 124 begin with a space, so they can follow a number or word directly.
            case 123: {
                return " đến khi thu hoạch";
            }
            case 124: {
                return " đến giai đoạn ";
            }
            case 125: {
                return "Sức sống ";
            }
            case 126: {
                return "Cửa hàng hạt giống";
            }
            case 127: {
                return "Cửa hàng hoa";
            }
            case 128: {
                return "Cửa hàng phân bón";
            }
            case 129: {
                return "Cửa hàng Avatar";
            }
            case 130: {
                return "Đang kết nối";
            }
            case 131: {
                return "Xin chờ";
            }
            case 132: {
                return "Mua avatar thành công";
            }
            // Case 133 ends with a space and case 134 begins with one. Joining 133, then "5", then
            // 134 gives the created-food sentence with single spaces around the 5.
            case 133: {
                return "Đã tạo ";
            }
            case 134: {
                return " đơn vị thức ăn.";
            }
            case 135: {
                return "Thức ăn thường";
            }
            case 136: {
                return "Thuốc";
            }
            // Ids 137 and 139 have no case, so getLabel(137) returns "137" and getLabel(139)
            // returns "139".
            case 138: {
                return "Túi đồ rỗng. Vào cửa hàng?";
            }
            case 140: {
                return "Vào";
            }
            // Ids 141 and 142 are the short hour and minute suffixes, and id 144 is a bare percent
            // sign.
            case 141: {
                return "h";
            }
            case 142: {
                return "ph";
            }
            case 143: {
                return "(TGST giảm nếu nhiều bạn)";
            }
            case 144: {
                return "%";
            }
            case 145: {
                return "Cấp độ yêu cầu: ";
            }
            case 146: {
                return "Sản phẩm: ";
            }
            case 147: {
                return "Thời gian sống: ";
            }
            case 148: {
                return "Thời gian t.thành: ";
            }
            case 149: {
                return "Thời gian cho s.phẩm: ";
            }
            case 150: {
                return "Giá bán lại: ";
            }
            // Case 151 has the same text as case 145, so both ids show the required-level label.
            case 151: {
                return "Cấp độ yêu cầu: ";
            }
            case 152: {
                return "Chứa: ";
            }
            case 153: {
                return "Nhập số lượng";
            }
            case 154: {
                return "Thao tác";
            }
            case 155: {
                return "Tổng thóc thu về: ";
            }
            case 156: {
                return "Nâng cấp để kho có thể chứa nhiều nông sản hơn.";
            }
            case 157: {
                return "Sức chứa: ";
            }
            // Ids 158 to 160 start with two spaces and a dash, which makes them read as indented
            // list lines under a heading such as id 157.
            case 158: {
                return "  -Giá tiền: ";
            }
            case 159: {
                return "  -Cấp độ yêu cầu: ";
            }
            case 160: {
                return "  -Số hàng xóm yêu cầu: ";
            }
            case 161: {
                return "Nâng cấp kho";
            }
            // Ids 162, 163 and 164 differ only in their trailing dots: one, two and three.
            case 162: {
                return "Xin chờ.";
            }
            case 163: {
                return "Xin chờ..";
            }
            case 164: {
                return "Xin chờ...";
            }
            case 165: {
                return "ng";
            }
            case 166: {
                return "Tin nhắn";
            }
            case 167: {
                return "Cập nhật";
            }
            case 168: {
                return "Nhập nick của người bạn muốn mời làm hàng xóm";
            }
            case 169: {
                return "Xóa bạn";
            }
            case 170: {
                return "khỏi danh sách bạn bè";
            }
            // Ids 172 to 175 have no case, so each returns its own number as text, for example
            // getLabel(174) returns "174".
            case 171: {
                return "Chọn bạn để tặng";
            }
            case 176: {
                return "Cảm xúc";
            }
            case 177: {
                return "Không";
            }
            case 178: {
                return "Xóa tất cả";
            }
            case 179: {
                return "Xóa tất cả yêu cầu kết bạn?";
            }
            case 180: {
                return "Xóa tất cả thông tin?";
            }
            case 181: {
                return "Chỉ xem t.nhắn từ b.bè.";
            }
            case 182: {
                return "Xem tất cả t.nhắn.";
            }
            case 183: {
                return "Túi đồ";
            }
            case 184: {
                return "Cửa hàng thú";
            }
            case 185: {
                return "Cửa hàng thực phẩm";
            }
            case 186: {
                return "Avatar Của Tôi";
            }
            case 187: {
                return "Hoặc soạn tin nhắn ";
            }
            case 188: {
                return " Gửi tới ";
            }
            case 189: {
                return "friendScr";
            }
            case 190: {
                return "friendPanel";
            }
            // Ids 189 to 195 return plain ASCII identifier-like words instead of Vietnamese text,
            // and id 192 is only two letters.
            case 191: {
                return "plant";
            }
            case 192: {
                return "at";
            }
            case 193: {
                return "icon";
            }
            case 194: {
                return "animal";
            }
            case 195: {
                return "animalicon";
            }
            case 196: {
                return "muốn kết bạn với bạn";
            }
            case 197: {
                return "Trộm cắp: ";
            }
            case 198: {
                return "Tốt bụng: ";
            }
            case 199: {
                return "Danh vọng: ";
            }
            case 200: {
                return " điểm.";
            }
            case 201: {
                return " muốn trở thành hàng xóm của bạn, bạn có đồng ý không?";
            }
            // Case 201 starts with a space, so a nickname placed directly before it stays
            // separated from the question.
            case 202: {
                return "Không có tin nhắn";
            }
            case 203: {
                return "Bạn có muốn từ chối tự động các yêu cầu tiếp theo từ ";
            }
            // Ids 204 and 205 end and begin with spaces, so an item and a recipient can be joined
            // around them without extra spacing.
            case 204: {
                return "Tặng ";
            }
            // Id 206 has no case and returns "206".
            case 205: {
                return " cho ";
            }
            case 207: {
                return "Đang gửi tin ...";
            }
            case 208: {
                return "Không hỗ trợ phương thức này.";
            }
            case 209: {
                return "Nạp thóc";
            }
            // The limit of three top-ups in five minutes is text inside the message; nothing here
            // enforces it.
            case 210: {
                return "Đã nạp tiền xong. Xin chờ tin nhắn xác nhận. Lưu ý bạn chỉ nạp được 3 lần trong 5 phút.";
            }
            case 211: {
                return "Không thể gởi tin nhắn nạp tiền. Xin kiểm tra tiền và thử khởi động lại game.";
            }
            case 212: {
                return "Nam";
            }
            case 213: {
                return "Nữ";
            }
            case 214: {
                return "Thử";
            }
            case 215: {
                return "Bạn không thể mua đồ của người khác giới.";
            }
            case 216: {
                return " với giá ";
            }
            case 217: {
                return "Bạn không thể mặc đồ của người khác giới.";
            }
            case 218: {
                return "Thùng đồ";
            }
            case 219: {
                return "Quần áo";
            }
            case 220: {
                return "Tóc";
            }
            case 221: {
                return "Mỹ viện";
            }
            case 222: {
                return "Kinh nghiệm: ";
            }
            case 223: {
                return "Bạn đã thử";
            }
            case 224: {
                return "Tổng cộng: ";
            }
            case 225: {
                return "Bạn có muốn mua không?";
            }
            case 226: {
                return "Quay lại";
            }
            // Id 227 has no case, so getLabel(227) returns "227".
            case 228: {
                return "Chọn nhân vật";
            }
            case 229: {
                return "Góp ý";
            }
            case 230: {
                return "Bật/tắt chat";
            }
            case 231: {
                return "Xóa dữ liệu";
            }
            case 232: {
                return "Đã gửi tin nhắn thành công.";
            }
            case 233: {
                return "Mật khẩu nhập không đúng, vui lòng nhập lại";
            }
            case 234: {
                return "Nhập mật khẩu hiện tại: ";
            }
            case 235: {
                return "Nhập mật khẩu mới: ";
            }
            case 236: {
                return "Đổi Mật Khẩu";
            }
            case 237: {
                return "Chức năng nhận chat đang bật, bạn có muốn tắt để không nhận tin nhắn nữa?";
            }
            case 238: {
                return "Chức năng nhận chat đang tắt, bạn có muốn bật để nhận tin nhắn khi online?";
            }
            case 239: {
                return "Đã xóa dữ liệu lưu trữ.";
            }
            case 240: {
                return "Gửi tin nhắn thất bại.";
            }
            case 241: {
                return "Sau";
            }
            case 242: {
                return "Trước";
            }
            case 243: {
                return "Nhập tên nhân vật";
            }
            // The six-character minimum in case 244 is message text only; this method checks no
            // name length.
            case 244: {
                return "Tên nhân vật không được ngắn hơn 6 ký tự";
            }
            case 245: {
                return "Đồng ý";
            }
            case 246: {
                return "Hộp thư";
            }
            case 247: {
                return "Tùy chọn";
            }
            case 248: {
                return "Đuổi";
            }
            case 249: {
                return "Bạn thân";
            }
            case 250: {
                return "Nạp";
            }
            case 251: {
                return "gold";
            }
            case 252: {
                return "Bạn phải có 1 mã số để nạp.";
            }
            case 253: {
                return "Bạn phải có thẻ cào có 2 mã số để nạp.";
            }
            case 254: {
                return "Cất";
            }
            case 255: {
                return "Dùng";
            }
            case 256: {
                return "Xem trước";
            }
            case 257: {
                return "Bạn có muốn lưu không?";
            }
            case 258: {
                return "Xóa khỏi nhóm";
            }
            case 259: {
                return "Làm tóc nam";
            }
            case 260: {
                return "Làm tóc nữ";
            }
            case 261: {
                return "Thời trang nam";
            }
            case 262: {
                return "Thời trang nữ";
            }
            case 263: {
                return "Giày thời trang";
            }
            case 264: {
                return "Vật phẩm";
            }
            case 265: {
                return "Lưu ý: đồ khác phái";
            }
            case 266: {
                return "Nhập tên bạn muốn thêm";
            }
            case 267: {
                return "Bạn có chắc muốn xóa";
            }
            case 268: {
                return "Trò chuyện";
            }
            case 269: {
                return "Lời mời";
            }
            case 270: {
                return "Đang chờ kết bạn";
            }
            case 271: {
                return "Trang";
            }
            case 272: {
                return "Không thể đổi password, xin kiểm tra thông tin và thử lại sau.";
            }
            case 273: {
                return "Chọn tất cả";
            }
            case 274: {
                return "Tin tức";
            }
            case 275: {
                return "Yêu cầu kết bạn";
            }
            case 276: {
                return "Thông báo";
            }
            case 277: {
                return "Cộng đồng";
            }
            case 278: {
                return "Nhật ký";
            }
            case 279: {
                return "Quà tặng";
            }
            case 280: {
                return "Danh sách bạn bè";
            }
            case 281: {
                return "Bỏ chọn";
            }
            case 282: {
                return "Đánh dấu";
            }
            case 283: {
                return "Hệ thống";
            }
            case 284: {
                return "Mua sắm..";
            }
            case 285: {
                return "Shop thời trang";
            }
            case 286: {
                return "Shop trang trí";
            }
            case 287: {
                return "Shop vật phẩm";
            }
            case 288: {
                return "Mạng xã hội";
            }
            case 289: {
                return "g.đoạn";
            }
            case 290: {
                return "s.trưởng";
            }
            case 291: {
                return "đ/phút";
            }
            case 292: {
                return "Xóa bạn thất bại";
            }
            case 293: {
                return "Xóa bạn thành công";
            }
            case 294: {
                return "Tải phiên bản mới";
            }
            case 295: {
                return "Chưa có phiên bản mới";
            }
            case 296: {
                return "Nhập đầy đủ các ô!";
            }
            case 297: {
                return "Không hỗ trợ chụp hình từ thiết bị này.";
            }
            case 298: {
                return "Chụp";
            }
            case 299: {
                return "Không thể truy cập máy chụp hình";
            }
            case 300: {
                return "Có lỗi khi mở máy hình. Vui lòng kiểm tra máy ảnh đã được mở nắp đậy chưa.";
            }
            case 301: {
                return "Không thể chụp hình.";
            }
            case 302: {
                return "Tải";
            }
            case 303: {
                return "Bộ phận chăm sóc khách hàng.";
            }
            case 304: {
                return "Sử dụng";
            }
            case 305: {
                return "Sửa chữa";
            }
            case 306: {
                return "Gia hạn";
            }
            case 307: {
                return "Nhiệm vụ";
            }
            case 308: {
                return "Hạt";
            }
            case 309: {
                return "Cây";
            }
            case 310: {
                return "Chức năng..";
            }
            case 311: {
                return "Chọn nhanh";
            }
            case 312: {
                return "Xóa tin nhắn";
            }
            case 313: {
                return "Từ chối";
            }
            case 314: {
                return "Điều chỉnh";
            }
            case 315: {
                return "Tiếp";
            }
            case 316: {
                return "Điện thoại";
            }
            case 317: {
                return "Độ bền";
            }
            case 318: {
                return "Vĩnh viễn";
            }
            case 319: {
                return "Về nhà";
            }
            case 320: {
                return "Trồng trọt";
            }
            case 321: {
                return "Chăn nuôi";
            }
            case 322: {
                return "Làng xóm";
            }
            case 323: {
                return "Bảng xếp hạng";
            }
            // Id 324 has no case and returns "324".
            case 325: {
                return "Bạn muốn trở về nhà của mình?";
            }
            case 326: {
                return "Giỏ cá";
            }
            case 327: {
                return "Thăm nhà";
            }
            case 328: {
                return "Thăm nông trại";
            }
            case 329: {
                return "Thăm chuồng trại";
            }
            // Ids 330 to 350 have no cases, so the numbering jumps from 329 to 351, and
            // getLabel(340) returns "340".
            case 351: {
                return "Thanh toán";
            }
            case 352: {
                return "Phái";
            }
            case 353: {
                return "Hạn sử dụng";
            }
            case 354: {
                return "Mô tả";
            }
            case 355: {
                return "Tính năng này đang được xây dựng";
            }
            case 356: {
                return "Giỏ cá đang rỗng";
            }
            // Ids 357 to 497 fall to the default. Case 498 returns the same text as case 110, so
            // the two must be kept in step by hand.
            case 498: {
                return "Bạn không thể diệt sâu/cỏ bạn đã thả";
            }
            case 499: {
                return "Chân thành cảm ơn sự góp ý của bạn";
            }
            // Ids 500 and 502 to 505 hold short emotion and action words, while 501 is a place
            // name placed between them.
            case 500: {
                return "Khóc";
            }
            case 501: {
                return "Bờ sông";
            }
            case 502: {
                return "Cười";
            }
            case 503: {
                return "Giận";
            }
            case 504: {
                return "Hôn";
            }
            case 505: {
                return "Đánh";
            }
            case 506: {
                return "Nhập câu trả lời";
            }
            // Ids 507 to 510 are the area selection, travel and area information labels used
            // together with the channel labels at 555 and 556.
            case 507: {
                return "Chọn khu vực";
            }
            case 508: {
                return "Đến khu vực";
            }
            case 509: {
                return "Khu vực";
            }
            case 510: {
                return "T.Tin khu vực";
            }
            case 511: {
                return "Chọc tức";
            }
            case 512: {
                return "Thách đấu";
            }
            case 513: {
                return "Danh sách rỗng";
            }
            case 514: {
                return "Nhà Bá hộ Tèo";
            }
            case 515: {
                return "Khu chăn trâu";
            }
            case 516: {
                return "Nói chuyện";
            }
            case 517: {
                return "Nhận thưởng";
            }
            case 518: {
                return "Hành động";
            }
            case 519: {
                return "Nhờ vả";
            }
            case 520: {
                return "Tổ đội";
            }
            case 521: {
                return "Hủy tổ đội";
            }
            case 522: {
                return "Bến thuyền";
            }
            // Ids 523 to 530 cover the betting game: start, place a bet, the no-bet warning, the
            // wheel, and the win, draw and loss results.
            case 523: {
                return "Bắt đầu";
            }
            case 524: {
                return "Đặt cược";
            }
            case 525: {
                return "Bạn chưa đặt cược";
            }
            case 526: {
                return "Vòng quay may mắn";
            }
            case 527: {
                return "Đặt tiền cược";
            }
            case 528: {
                return "Thắng";
            }
            case 529: {
                return "Hòa";
            }
            case 530: {
                return "Thua";
            }
            case 531: {
                return "Chợ đầu mối";
            }
            case 532: {
                return "ông Năm nổ";
            }
            case 533: {
                return "Mua hàng";
            }
            case 534: {
                return "Tiếp tục";
            }
            case 535: {
                return "Thời trang";
            }
            case 536: {
                return "Cho thuê";
            }
            case 537: {
                return "Thuê sạp";
            }
            case 538: {
                return "Định giá";
            }
            case 539: {
                return "Định giá sản phẩm";
            }
            // Case 540 ends with a space, so a shop owner's name appended to it follows after one
            // space.
            case 540: {
                return "Cửa hàng của ";
            }
            case 541: {
                return "Không có vật phẩm";
            }
            case 542: {
                return "Quản lý";
            }
            case 543: {
                return "Bạn phải về nhà để mở túi đồ này";
            }
            case 544: {
                return "Chưa chọn vật phẩm";
            }
            case 545: {
                return "Hoàn tất";
            }
            case 546: {
                return "Đặt tên cửa hàng";
            }
            case 547: {
                return "Lưu ý: đây là vật liệu";
            }
            case 548: {
                return "Gửi phản hồi";
            }
            case 549: {
                return "Cửa hàng thú nuôi";
            }
            case 550: {
                return "Thú nuôi";
            }
            case 551: {
                return "Người chơi";
            }
            case 552: {
                return "Gửi t.nhắn";
            }
            case 553: {
                return "Chat c.cộng";
            }
            case 554: {
                return "Nông trại";
            }
            case 555: {
                return "Kênh chat c.cộng";
            }
            case 556: {
                return "Kênh khu vực";
            }
            case 557: {
                return "Giống";
            }
            case 558: {
                return "Cái";
            }
            case 559: {
                return "Đực";
            }
            case 560: {
                return "Đói bụng";
            }
            case 561: {
                return "Trọng lượng";
            }
            case 562: {
                return "Tuổi thọ";
            }
            case 563: {
                return "Chuồng gà";
            }
            case 564: {
                return "Chuồng heo";
            }
            case 565: {
                return "Chuồng bò";
            }
            case 566: {
                return "Shop bờ sông";
            }
            case 567: {
                return "Cung cấp";
            }
            case 568: {
                return "Bạn không thể vào kho vật phẩm của người khác";
            }
            // Ids 569 to 571 are the three packing options for goods: can, bottle and crate.
            case 569: {
                return "Đóng hộp";
            }
            case 570: {
                return "Đóng chai";
            }
            case 571: {
                return "Đóng thùng";
            }
            case 572: {
                return "Lỗi số lượng";
            }
            case 573: {
                return "Kênh";
            }
            case 574: {
                return "Mở cửa chuồng";
            }
            case 575: {
                return "Đóng cửa chuồng";
            }
            case 576: {
                return "Chuồng thú";
            }
            case 577: {
                return "Tổ trứng";
            }
            // Case 578, the confirmation for renting a stall, is the highest listed id. Any larger
            // id, such as 600, reaches the default.
            case 578: {
                return "Bạn muốn thuê sạp hàng này?";
            }
            // Returns the id's decimal text, so unlisted ids still yield a non-null, visible
            // string. For example, -1 gives "-1" and 1000 gives "1000".
            default: {
                return Integer.toString(id);
            }
        }
    }
}
