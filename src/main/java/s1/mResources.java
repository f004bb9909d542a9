/*
 * Holds the client's fixed UI strings as static constants, plus a small key-value layer over the
 * record store. loadRecordBytes and saveRecordBytes are the base: each opens the store for one
 * name, touches only record id 1 and closes the store in a finally block. The string and int
 * helpers convert values to and from those bytes. deleteRecord removes a whole store, and
 * purgeResourcePacks repeats it over PACKS. The only mutable statics are language with h, which
 * loadLanguage links, and the account counters; the strings are final constants.
 */
package s1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import s1.javax.microedition.rms.RecordStore;
import s1.javax.microedition.rms.RecordStoreException;

/**
 * The client's UI texts and its small saved records.
 *
 * <p>Texts: the client ships one language, Vietnamese ({@link #language} 0).
 *
 * <p>Records: each name is kept in the record store {@code "nsoc" + name}, one record per store.
 * The host shares some of them between slots (see {@code SharedRecordRoutes}): the resource packs
 * a server sends ({@code nj_part}, {@code dataVersion}, …) and the per-character settings, whose
 * names are a known prefix and the character's 8 hex digits. Ints are stored as 4 bytes
 * big-endian, strings as UTF-8. A missing or unreadable record reads as -1, null or no bytes.
 */
public final class mResources {

    /**
     * Never instantiated, because every member is static.
     */
    private mResources() {
    }

    /**
     * Prepended to each record name to form its store name, so the record map lives in the store
     * nsocmap; load, save and delete all build the name the same way.
     */
    private static final String STORE_PREFIX = "nsoc";

    /** The resource packs a server sends, dropped when the language changes. */
    private static final String[] PACKS = {
        "data", "dataVersion", "item", "itemVersion", "map", "mapVersion", "skill",
        "skillnhanban", "skillVersion", "nj_arrow", "nj_effect", "nj_image", "nj_part", "nj_skill"
    };

    // ---- language ----

    /** Index of the language in use. */
    public static int language;
    /** The language sent to the server at login. */
    public static byte h;

    /** Takes {@link #language} into use; the texts below are the one language shipped. */
    public static void loadLanguage() {
        // Copies the chosen index into the byte sent at login, so language must be set before this
        // runs or h keeps the older value.
        h = (byte) language;
    }

    /**
     * One entry per language index, so with a single entry index 0 is the only choice that has a
     * name.
     */
    public static final String[] languageNames = {"Tiếng Việt"};
    public static final String chooseLanguage = "Chọn ngôn ngữ";

    // ---- account session counters, cleared at logout ----
    public static int accountCounter;
    public static long accountTime;
    public static boolean accountFlag;

    // ---- common commands ----
    public static final String ok = "OK";
    /**
     * Several constants in this group share the same text, such as Đồng ý, Đóng, Chọn and Xem.
     * Each is its own field, so rewording one leaves the others as they were.
     */
    public static final String okLabel = "Đồng ý";
    public static final String yes = "Có";
    public static final String no = "Không";
    public static final String close = "Đóng";
    /**
     * Same text as close and as the two captions after it; all four must be edited to change what
     * every screen shows.
     */
    public static final String CLOSE = "Đóng";
    public static final String closeCaption = "Đóng";
    public static final String closeInfoCaption = "Đóng";
    public static final String textConfirm = "Xác nhận";
    public static final String textCancel = "Hủy";
    public static final String textExitConfirm = "Bạn có muốn thoát khỏi game không?";
    /**
     * Same text as the three fields after it; each must be changed separately.
     */
    public static final String selectCaption = "Chọn";
    public static final String selectLabel = "Chọn";
    public static final String selectText = "Chọn";
    public static final String select = "Chọn";
    public static final String viewLabel = "Xem";
    public static final String viewText = "Xem";
    public static final String detailLabel = "Chi tiết";
    public static final String doActionLabel = "Thực hiện";
    public static final String emptyActionLabel = "Bỏ ra";
    public static final String rightActionLabel = "Trở lại";
    public static final String joinCaption = "Tham gia";
    public static final String retryCaption = "Thử lại";
    public static final String waitText = "Vui lòng chờ...";
    public static final String inputValueTitle = "Nhập giá trị";
    public static final String invalidValue = "Giá trị không hợp lệ.";
    public static final String replyText = "Trả lời";
    public static final String openLinkText = "Mở liên kết";
    public static final String systemName = "Hệ thống";

    // ---- game screen commands ----
    public static final String aj = "Menu";
    /**
     * The short-named constants here repeat texts found under longer names, for example dm and
     * okLabel, and cc and buyLabel; editing one does not change its twin.
     */
    public static final String dm = "Đồng ý";
    public static final String hi = "Chọn";
    public static final String bg = "Xem";
    public static final String cc = "Mua";
    public static final String aq = "Đóng";
    public static final String ep = "Nhận";
    public static final String dz = "Chọn";
    public static final String bo = "Đổi";
    public static final String bp = "Đổi hết";
    public static final String bm = "Ghép";
    public static final String bn = "Sắp xếp";
    public static final String bt = "Chọn";
    public static final String bw = "Xem";
    public static final String hb = "Dùng";
    public static final String buyLabel = "Mua";
    public static final String sell = "Bán";
    public static final String sellLabel = "Bán";
    public static final String use = "Dùng";
    public static final String take = "Lấy";
    public static final String takeOutLabel = "Lấy ra";
    public static final String putInLabel = "Cất vào";
    public static final String removeLabel = "Xóa";
    public static final String arrange = "Sắp xếp";
    public static final String split = "Tách";
    public static final String combineLabel = "Ghép";
    public static final String addPointLabel = "Cộng điểm";
    public static final String shortcutLabel = "Gán phím";
    public static final String boxMenuLabel = "Rương";
    public static final String tradePutLabel = "Đưa vào";
    public static final String tradeTakeLabel = "Lấy lại";
    public static final String unequipText = "Tháo ra";
    public static final String clearText = "Bỏ trống";
    public static final String changeZoneCaption = "Đổi khu";
    public static final String enemiesMenuCaption = "Kẻ thù";

    // ---- tabs and option lists ----
    public static final String[] menuTabs = {"Hành trang", "Kỹ năng"};
    /**
     * The first two entries repeat menuTabs, but they are separate arrays, so a change to one is
     * not seen in the other.
     */
    public static final String[] infoMenuTitles = {"Hành trang", "Kỹ năng", "Tiềm năng", "Thông tin", "Trang bị", "Thú cưỡi"};
    public static final String[] clanMenuTitles = {"Gia tộc", "Thành viên", "Tin tức", "Nhật ký", "Kho"};
    public static final String[] storeTabs = {"Vũ khí", "Trang phục", "Trang sức", "Vật phẩm"};
    public static final String[] auctionTabs = {"Trang bị", "Vật phẩm", "Khác"};
    public static final String[] taskCaptions = {"Nhận", "Trả", "Nhiệm vụ"};
    public static final String[] clanRoleLabels = {"Tộc trưởng", "Tộc phó", "Trưởng lão", "Thành viên", "Quản lý"};
    public static final String[] clanOptionLabels = {"Mời vào tộc", "Rời tộc", "Đóng góp", "Chức năng"};
    public static final String[] gotNgocLabels = {"Gọt ngọc"};
    public static final String[] potentialNames = {"Sức mạnh", "Nhanh nhẹn", "Thể lực", "Tinh thần"};
    /**
     * Each option is wrapped in its own one-element array, giving five rows of one text each.
     */
    public static final String[][] specialItemMenu = {
        {"Dùng 1"}, {"Dùng 10"}, {"Dùng 100"}, {"Dùng hết"}, {"Hủy"}
    };
    public static final String[] levelChoices = {
        "Mức 1", "Mức 2", "Mức 3", "Mức 4", "Mức 5", "Mức 6", "Mức 7", "Mức 8"
    };
    /**
     * Twelve entries: index 0 means no filter, and each index i from 1 reads as level i × 10 and
     * up, so index 3 shows Cấp 30+ and index 11 shows Cấp 110+.
     */
    public static final String[] filterChoices = {
        "Tất cả", "Cấp 10+", "Cấp 20+", "Cấp 30+", "Cấp 40+", "Cấp 50+",
        "Cấp 60+", "Cấp 70+", "Cấp 80+", "Cấp 90+", "Cấp 100+", "Cấp 110+"
    };

    // ---- item and upgrade messages ----
    public static final String confirmPriceFormat = "Bạn có chắc muốn bán với giá # yên?";
    public static final String cannotSell = "Không thể bán vật phẩm này.";
    public static final String cannotThrowLocked = "Không thể vứt vật phẩm đã khóa.";
    public static final String bagNotEnoughSlots = "Hành trang không đủ chỗ trống.";
    public static final String slotsFull = "Đã đủ số ô.";
    public static final String notEnoughCoin = "Không đủ xu.";
    public static final String notEnoughGold = "Không đủ lượng.";
    public static final String notEnoughStones = "Không đủ đá.";
    public static final String tooManyStones = "Quá nhiều đá.";
    public static final String tooManyCrystals = "Quá nhiều tinh thạch.";
    public static final String stoneMismatch = "Đá không phù hợp.";
    public static final String stoneNotUsable = "Không dùng được loại đá này.";
    public static final String stoneComboInvalid = "Không thể kết hợp các loại đá này.";
    public static final String crystalLockWarning = "Vật phẩm sau khi ghép sẽ bị khóa. Tiếp tục?";
    public static final String crystalMaxLevel = "Tinh thạch đã đạt cấp tối đa.";
    public static final String crystalNoMoney = "Không đủ tiền để ghép.";
    public static final String crystalNotEnough = "Không đủ tinh thạch.";
    public static final String crystalTooLow = "Tinh thạch quá thấp.";
    public static final String upgradeOverRate = "Tỉ lệ đã vượt mức cần thiết. Vẫn tiếp tục?";
    public static final String upgradeInvalidItem = "Vật phẩm không thể nâng cấp.";
    public static final String upgradeInvalidMaterial = "Nguyên liệu không hợp lệ.";
    public static final String upgradeMaxed = "Vật phẩm đã nâng cấp tối đa.";
    public static final String transferUpgradeLow = "Cấp nâng cấp quá thấp để chuyển.";
    public static final String refineInvalid = "Không thể tinh luyện vật phẩm này.";
    public static final String refineMaxed = "Vật phẩm đã tinh luyện tối đa.";
    public static final String luyenThachInvalid = "Không thể luyện thạch.";
    public static final String gemInlayInvalid = "Không thể khảm ngọc vào vật phẩm này.";
    public static final String gemRemoveInvalid = "Không thể tháo ngọc.";
    public static final String gemLockWarning = "Vật phẩm sau khi khảm sẽ bị khóa. Tiếp tục?";
    public static final String equipLockWarning = "Trang bị sẽ bị khóa khi sử dụng. Tiếp tục?";
    public static final String splitConfirm = "Bạn có chắc muốn tách vật phẩm này?";
    public static final String splitInvalid = "Không thể tách vật phẩm này.";
    public static final String splitNoUpgrade = "Vật phẩm chưa được nâng cấp.";
    public static final String levelTooLow = "Cấp độ chưa đủ.";
    public static final String openLevelTooLow = "Cấp độ chưa đủ để mở.";
    public static final String wrongGender = "Không đúng giới tính.";
    public static final String textBoxDenied = "Không thể nhập nội dung lúc này.";
    public static final String tajimaDestroyReject = "Không thể hủy vật phẩm này.";
    public static final String targetOutOfRange = "Mục tiêu ở quá xa.";
    public static final String autoRestrictedMsg = "Máy chủ đang hạn chế tự động.";

    // ---- lucky draw ----
    public static final String luckyDrawPrompt = "Nhập số lượt";
    public static final String luckyDrawConfirm = "Quay";
    public static final String luckyDrawPlayerPrefix = " (";
    public static final String luckyDrawPlayerSuffix = ")";
    public static final String luckyDrawWinnerSeparator = " nhận ";

    // ---- marks over characters ----
    public static final String overheadLabel = "Đang giao dịch";
    public static final String overheadLabelAlt = "Đang bận";
    public static final String ownerPrefix = "Của";
    public static final String ownerSuffix = "";

    // ---- first screens and login ----
    public static final String installingText = "Đang cài tài nguyên";
    public static final String installFailed = "Không cài được tài nguyên";
    public static final String ch = "Chọn";
    public static final String cq = "Ghi nhớ";
    public static final String cr = "Bỏ ghi nhớ";
    public static final String cu = "Đồ họa cao";
    public static final String cv = "Đồ họa thấp";
    public static final String am = "Thoát";
    public static final String an = "Xóa dữ liệu tải về";
    public static final String ap = "Bạn có muốn thoát game không?";
    public static final String ce = "Hủy";
    public static final String dd = "Chọn kiểu kết nối";
    public static final String co = "Đã đổi chế độ đồ họa.";
    public static final String ci = "Vui lòng nhập tên tài khoản.";
    public static final String rememberPasswordLabel = "Ghi nhớ mật khẩu";
    /**
     * Ends with a colon and a space so that text appended after it reads on the same line.
     */
    public static final String webAccountOpenFail = "Không mở được trình duyệt. Hãy vào: ";
    public static final String onbBack = "Quay lại";
    public static final String onbLoginTitle = "Đăng nhập";
    public static final String onbLoginHelper = "Dùng tên và mật khẩu tài khoản game.";
    public static final String onbUserLabel = "Tên tài khoản";
    public static final String onbPassLabel = "Mật khẩu";
    public static final String onbEnterGame = "Vào game";
    public static final String onbForgot = "Quên mật khẩu?";
    public static final String onbNoAccount = "Chưa có tài khoản? Tạo mới";
    public static final String onbDoneLogin = "Đã tạo xong, đăng nhập";
    public static final String onbReopenBrowser = "Mở lại trình duyệt";
    public static final String onbWebOpened = "Đã mở trình duyệt";
    public static final String onbWebNotOpened = "Tạo tài khoản trên web";
    public static final String onbWebIntro = "Tài khoản được tạo trên trang web, rồi đăng nhập tại đây.";
    public static final String onbQrCaption = "Quét để mở trên điện thoại";
    public static final String onbStep1 = "Mở trang tạo tài khoản";
    public static final String onbStep1Sub = "Trình duyệt sẽ tự mở.";
    public static final String onbStep2 = "Điền thông tin";
    public static final String onbStep2Sub = "Chọn tên tài khoản và mật khẩu.";
    public static final String onbStep3 = "Quay lại đăng nhập";
    public static final String onbStep3Sub = "Dùng tài khoản vừa tạo.";
    public static final String onbPasswordRequired = "Vui lòng nhập mật khẩu.";
    public static final String onbSessionExpired = "Phiên đăng nhập đã hết hạn, hãy đăng nhập lại.";
    public static final String onbTicketInvalid = "Mã đăng nhập không hợp lệ, hãy thử lại.";
    public static final String onbConnectionLost = "Mất kết nối tới máy chủ.";

    /** {@code format} with its {@code #} replaced by {@code value}. */
    public static String replace(String format, String value) {
        // The marker is fixed to #, so any format passed here, such as confirmPriceFormat, must
        // use # where the value goes.
        return NinjaUtil.replace(format, "#", value);
    }

    // ---- records ----

    /** The record under {@code name}, or null when there is none. */
    public static byte[] loadRecordBytes(String name) {
        // Opens with create set to false, so a missing store throws a RecordStoreException and
        // reads as null instead of leaving an empty store behind.
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_PREFIX + name, false);
            try {
                // MIDP record ids start at 1, and saveRecordBytes only ever writes id 1, so that
                // record is the whole value; a store with no records also reads as null.
                return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
            } finally {
                // Closed in finally so the store is released even when getRecord throws, before
                // the catch turns the failure into null.
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // Any store failure, not just a missing store, reads as no record, so callers cannot
            // tell a corrupt store from an absent one.
            return null;
        }
    }

    /** Stores {@code data} under {@code name}, replacing what was there. */
    public static void saveRecordBytes(String name, byte[] data) {
        // data must not be null, because data.length is read before anything is stored.
        try {
            // Create set to true, so the first save of a name makes its store.
            RecordStore rs = RecordStore.openRecordStore(STORE_PREFIX + name, true);
            try {
                // The first save adds the record, which gets id 1. Later saves overwrite id 1 in
                // place, so a store never holds a second record that loadRecordBytes would ignore.
                if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
                else rs.setRecord(1, data, 0, data.length);
            } finally {
                // Closed even when writing throws, so the store is not left open for the next load
                // or delete.
                rs.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // The failure is logged through SessionTrace and not rethrown, so the caller sees no
            // sign of it. A later load returns whatever was stored before, or null.
            SessionTrace.record("rms save " + name, e);
        }
    }

    /**
     * Pairs with saveRecordString: a missing record gives null, and present bytes are decoded as
     * UTF-8, the same charset used to write them.
     */
    public static String loadRecordString(String name) {
        byte[] data = loadRecordBytes(name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static void saveRecordString(String name, String value) {
        // value must not be null, since getBytes is called on it before anything is stored.
        saveRecordBytes(name, value.getBytes(StandardCharsets.UTF_8));
    }

    /** The int under {@code name}, or -1 when there is none. */
    public static int loadInt(String name) {
        byte[] data = loadRecordBytes(name);
        // Any length other than 4 reads as -1, for example a record written by saveRecordString. A
        // stored -1 reads the same as a missing record, so -1 cannot be used as a real saved
        // value.
        if (data == null || data.length != 4) return -1;
        try {
            // readInt joins the four bytes high byte first: the bytes 00 00 01 2C read as 300.
            return new DataInputStream(new ByteArrayInputStream(data)).readInt();
        } catch (IOException e) {
            return -1;
        }
    }

    public static void saveInt(String name, int value) {
        // DataOutputStream writes the int high byte first, so 300 is stored as 00 00 01 2C, the
        // layout loadInt expects.
        ByteArrayOutputStream out = new ByteArrayOutputStream(4);
        try {
            new DataOutputStream(out).writeInt(value);
        } catch (IOException e) {
            // Writing into a ByteArrayOutputStream does not fail; this catch only satisfies the
            // checked IOException that writeInt declares.
            throw new IllegalStateException(e);
        }
        saveRecordBytes(name, out.toByteArray());
    }

    /** Removes the record under {@code name}; no record is no error. */
    public static void deleteRecord(String name) {
        try {
            // Deletes the whole store, not just record 1, so the next save of the name creates a
            // fresh store.
            RecordStore.deleteRecordStore(STORE_PREFIX + name);
        } catch (RecordStoreException e) {
            // Nothing stored under that name.
        }
    }

    /** Drops every resource pack, so the server sends them again. */
    public static void purgeResourcePacks() {
        // Covers each pack and its version record alike, for example map and mapVersion; any that
        // was never stored is skipped without error by deleteRecord.
        for (String pack : PACKS) deleteRecord(pack);
    }
}
