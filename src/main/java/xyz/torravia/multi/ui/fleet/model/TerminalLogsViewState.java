/*
 * Immutable snapshot of the terminal logs view: pause flag, view mode, filter, chip labels, rows,
 * raw stdout and NDJSON lines, selection, inspector text and push status. The constructor clamps
 * the mode and filter indexes, copies each array and the row list, and replaces nulls with empty
 * values or default chips. EMPTY is the starting state built from those defaults.
 */
package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Terminal logs view-state. Immutable snapshot. */
public final class TerminalLogsViewState {
    /**
     * View mode indexes 0 to 2; the constructor clamps any other value into this range.
     */
    public static final int VIEW_TRACE_STACK = 0;
    public static final int VIEW_RAW_STDOUT = 1;
    public static final int VIEW_RAW_NDJSON = 2;

    /**
     * Filter indexes 0 to 4, in the same order as the five chip labels.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_ERRORS = 1;
    public static final int FILTER_KERNEL = 2;
    public static final int FILTER_HTTP = 3;
    public static final int FILTER_LOGIN = 4;

    /**
     * Push status codes; unlike viewMode and activeFilter, pushStatus is stored without clamping.
     */
    public static final int PUSH_IDLE = 0;
    public static final int PUSH_SENDING = 1;
    public static final int PUSH_OK = 2;
    public static final int PUSH_EDGE_202 = 3;
    public static final int PUSH_ERROR = 4;

    public final long revision;
    public final boolean paused;
    public final int viewMode;
    public final int activeFilter;
    public final String[] filterChipLabels;
    public final String headerStatusLine;
    public final List<TerminalLogRow> rows;
    public final String[] rawStdoutLines;
    public final String[] rawNdjsonLines;
    public final int selectedRowIndex;
    public final String inspectorTitle;
    public final String[] inspectorLines;
    public final int pushStatus;
    public final String pushStatusBanner;

    public TerminalLogsViewState(
            long revision,
            boolean paused,
            int viewMode,
            int activeFilter,
            String[] filterChipLabels,
            String headerStatusLine,
            List<TerminalLogRow> rows,
            String[] rawStdoutLines,
            String[] rawNdjsonLines,
            int selectedRowIndex,
            String inspectorTitle,
            String[] inspectorLines,
            int pushStatus,
            String pushStatusBanner
    ) {
        this.revision = revision;
        this.paused = paused;
        // Clamped into 0..2, so 7 becomes VIEW_RAW_NDJSON and -3 becomes VIEW_TRACE_STACK.
        this.viewMode = Math.max(VIEW_TRACE_STACK, Math.min(VIEW_RAW_NDJSON, viewMode));
        this.activeFilter = Math.max(FILTER_ALL, Math.min(FILTER_LOGIN, activeFilter));
        // The labels are used only when there are exactly five, one per filter; any other length
        // or null falls back to DEFAULT_CHIPS, whose counts all read zero.
        this.filterChipLabels = filterChipLabels != null && filterChipLabels.length == 5
                ? filterChipLabels.clone()
                : DEFAULT_CHIPS;
        this.headerStatusLine = headerStatusLine != null ? headerStatusLine : "";
        // Null gives the immutable empty list; otherwise the rows are copied into an unmodifiable
        // list.
        this.rows = rows == null
                ? Collections.<TerminalLogRow>emptyList()
                : Collections.<TerminalLogRow>unmodifiableList(new ArrayList<TerminalLogRow>(rows));
        this.rawStdoutLines = rawStdoutLines != null ? rawStdoutLines.clone() : EMPTY_LINES;
        this.rawNdjsonLines = rawNdjsonLines != null ? rawNdjsonLines.clone() : EMPTY_LINES;
        // Not range-checked against rows; EMPTY uses -1 for no selection.
        this.selectedRowIndex = selectedRowIndex;
        this.inspectorTitle = inspectorTitle != null ? inspectorTitle : "";
        this.inspectorLines = inspectorLines != null ? inspectorLines.clone() : EMPTY_LINES;
        this.pushStatus = pushStatus;
        this.pushStatusBanner = pushStatusBanner != null ? pushStatusBanner : "";
    }

    /**
     * Static fields initialize in textual order, so this array and EMPTY_LINES must stay above
     * EMPTY. If EMPTY came first, its constructor would see null here and set filterChipLabels to
     * null.
     */
    private static final String[] DEFAULT_CHIPS = new String[] {
            "ALL (0)",
            "EXCEPTIONS / WARN / ERR (0)",
            "KERNEL / SAFEPOINT (0)",
            "HTTP / CF-RAY (0)",
            "LOGIN / SLOT (0)"
    };

    private static final String[] EMPTY_LINES = new String[0];

    /**
     * Initial state: no rows, no selected row (-1), idle push status and an empty banner.
     */
    public static final TerminalLogsViewState EMPTY = new TerminalLogsViewState(
            0L,
            false,
            VIEW_TRACE_STACK,
            FILTER_ALL,
            DEFAULT_CHIPS,
            "tty://fleet36-diagnostics · LIVE STREAM · buffer 0/500 · trace —",
            Collections.<TerminalLogRow>emptyList(),
            EMPTY_LINES,
            EMPTY_LINES,
            -1,
            "RAW EVENT & FULL STACKTRACE DUMP · Chọn 1 dòng span để xem chi tiết JSON + Stacktrace",
            EMPTY_LINES,
            PUSH_IDLE,
            ""
    );
}
