package s1;

/** The server's daily activity counters. */
public interface AutoDailyState {
    /** False until the server has sent the counters once. */
    boolean isReceived();
    /**
     * These flags mean nothing until isReceived returns true.
     */
    boolean isDiemDanhDone();
    boolean isTaskHangNgayDone();
    boolean isTaskTaThuDone();
    boolean isHangDongDone();
    int hangDongRemaining();
}
