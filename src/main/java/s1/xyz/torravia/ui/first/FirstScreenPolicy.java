package s1.xyz.torravia.ui.first;

/**
 * Trả lời một câu: có nên vẽ màn đầu riêng thay cho màn của client không.
 */
public final class FirstScreenPolicy {

    private FirstScreenPolicy() {
    }

    /**
     * Có vẽ màn đầu riêng cho trạng thái này hay không.
     *
     * @param formShowing form của client có đang trên màn hay không; có thì không vẽ.
     */
    public static boolean covers(FirstScreenMode mode, FirstScreenState state,
                                 boolean formShowing) {
        if (mode == null || state == null) return false;
        // A client form on screen always wins over the native screen.
        if (formShowing) return false;
        if (!mode.hasNativeScreen(state.kind)) return false;
        // Hộp thoại đang mở mà không có chữ và không chờ thì để client hiện.
        if (state.dialogUp && !state.dialogWaiting && state.dialogText == null) return false;
        return true;
    }
}
