/*
 * Draws a terminal-log screen onto a FleetCanvas from a view-state snapshot, redrawing everything
 * on each call to render. render lays the screen out from top to bottom: a header with a mode chip
 * and right-aligned action buttons, a toolbar of view tabs and controls, an optional push banner,
 * a scrollable console well whose content depends on viewMode, and a fixed-height inspector pane.
 * Each section helper takes the current y and returns the y below what it drew, so every section
 * stacks under the one before it. Clickable areas are registered through canvas.hit or
 * FleetWidgets.button with numeric codes and an index payload, and other code reads them.
 */
package xyz.torravia.multi.ui.fleet.screens.logs;

import com.badlogic.gdx.graphics.Color;

import java.util.List;

import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.TerminalLogRow;
import xyz.torravia.multi.ui.fleet.model.TerminalLogsViewState;
import xyz.torravia.multi.ui.fleet.shell.HeaderRenderer;
import xyz.torravia.multi.ui.fleet.style.FleetTokens;
import xyz.torravia.multi.ui.fleet.widgets.FleetCanvas;
import xyz.torravia.multi.ui.fleet.widgets.FleetWidgets;

/**
 * Terminal Logs / NDJSON Records screen.
 */
public final class TerminalLogsScreen {

    /**
     * The tab order is the viewMode numbering: index 0 is the trace view, 1 raw stdout and 2 raw
     * NDJSON. drawToolbar compares viewMode against the index, and render picks the console
     * content by the same numbers.
     */
    private static final String[] VIEW_TABS = {
            "TRACE + STACKTRACE",
            "RAW STDOUT/STDERR",
            "RAW NDJSON"
    };

    private TerminalLogsScreen() {
    }

    public static void render(FleetCanvas canvas, TerminalLogsViewState viewState) {
        // A null state falls back to EMPTY, so none of the field reads below can dereference null.
        TerminalLogsViewState state = viewState != null ? viewState : TerminalLogsViewState.EMPTY;
        // Every horizontal position on the screen is offset by the sidebar width, so content
        // starts to its right.
        float sb = canvas.sidebarOccupiedWidth();

        // Header
        String modeChip = state.paused ? "PAUSED · LOCKED" : "LIVE STREAM";
        FleetTone modeTone = state.paused ? FleetTone.WARN : FleetTone.OK;
        HeaderRenderer.drawHeaderLeft(canvas, sb, null, 0, null, "Nhật ký (Terminal)", modeChip, modeTone,
                state.paused, null);
        drawHeaderActions(canvas, state);

        float padX = 28f;
        float x = sb + padX;
        // The content width leaves a 28-unit margin on each side. For example, a canvas width of
        // 1280 and a sidebar of 240 give w = 1280 - 240 - 56 = 984.
        float w = canvas.width() - sb - padX * 2f;
        float y = 72f;

        // Toolbar (view tabs + controls)
        y = drawToolbar(canvas, x, y, w, state);

        // Push banner
        if (state.pushStatus != 0 && !state.pushStatusBanner.isEmpty()) {
            // The banner appears only when the status is nonzero and its text is non-empty.
            // pushStatusBanner must not be null at that point, since isEmpty is called on it.
            y = drawPushBanner(canvas, x, y, w, state);
        }

        // Console well
        float consoleH = Math.max(120f, canvas.height() - y - 148f - 14f - 10f);
        // The console height reserves 148 for the inspector, a 10 gap above it and a 14 bottom
        // margin, with a floor of 120. For example, height 800 and y 130 give 800 - 130 - 172 =
        // 498. The scroll region is inset one unit inside the border, which is stroked after
        // endScrollRegion.
        canvas.beginScrollRegion(x + 1f, y + 1f, w - 2f, consoleH - 2f);
        float innerY = y + 6f;
        // Any viewMode other than 1 or 2, including out-of-range values, falls through to the
        // trace view. The helpers' returned y is not used here.
        if (state.viewMode == 1) {
            drawRawLines(canvas, x + 10f, innerY, w - 20f, state.rawStdoutLines, false);
        } else if (state.viewMode == 2) {
            drawRawLines(canvas, x + 10f, innerY, w - 20f, state.rawNdjsonLines, true);
        } else {
            drawTraceRows(canvas, x + 2f, innerY, w - 4f, state);
        }
        canvas.endScrollRegion();
        canvas.strokeRect(x, y, w, consoleH, 1f, FleetTokens.LINE);

        // Inspector pane
        float inspH = 148f;
        // The inspector sits 10 below the console, using the same 148 height that was reserved in
        // consoleH.
        float inspY = y + consoleH + 10f;
        drawInspectorPane(canvas, x, inspY, w, inspH, state);
    }

    /**
     * Buttons are placed right to left, starting 28 in from the right edge. Each step subtracts
     * the button width, draws the button, then subtracts an 8 gap. Push ends up rightmost and
     * Pause leftmost.
     */
    private static void drawHeaderActions(FleetCanvas canvas, TerminalLogsViewState state) {
        float rx = canvas.width() - 28f;
        String pushLabel = state.pushStatus == 1
                ? "Đang đẩy Cloudflare..."
                : "Push Raw Trace -> Cloudflare";
        float wPush = FleetWidgets.buttonWidth(canvas, "cloud", pushLabel, 1);
        rx -= wPush;
        FleetWidgets.button(canvas, rx, 16f, "cloud", pushLabel, 1,
                199, null);
        rx -= 8f;
        float wZip = FleetWidgets.buttonWidth(canvas, "external", "Export .ZIP", 0);
        rx -= wZip;
        FleetWidgets.button(canvas, rx, 16f, "external", "Export .ZIP", 0,
                190, null);
        rx -= 8f;
        float wCopy = FleetWidgets.buttonWidth(canvas, "copy", "Copy Raw Stack", 0);
        rx -= wCopy;
        FleetWidgets.button(canvas, rx, 16f, "copy", "Copy Raw Stack", 0,
                198, null);
        rx -= 8f;
        String pauseIcon = state.paused ? "play" : "pause";
        String pauseLabel = state.paused ? "Resume Live" : "Pause / Lock";
        // While paused, the resume button uses variant 1 instead of 0.
        int pauseVar = state.paused ? 1 : 0;
        float wPause = FleetWidgets.buttonWidth(canvas, pauseIcon, pauseLabel, pauseVar);
        rx -= wPause;
        FleetWidgets.button(canvas, rx, 16f, pauseIcon, pauseLabel, pauseVar,
                195, null);
    }

    /**
     * Returns the y below the toolbar. That is the start y plus 30 for the tab row, plus 28 more
     * when the trace-mode filter chips are drawn.
     */
    private static float drawToolbar(FleetCanvas canvas, float x, float y, float w, TerminalLogsViewState state) {
        float cx = x;
        for (int i = 0; i < VIEW_TABS.length; i++) {
            String tab = VIEW_TABS[i];
            boolean active = state.viewMode == i;
            // The tab width is the text width plus 18, which gives the 9 padding used by the text
            // offset cx + 9 on both sides. It is rounded to whole units.
            float tw = Math.round(canvas.text.width(canvas.fonts.mono11, tab) + 18f);
            boolean hov = canvas.isHovered(cx, y, tw, 24f);
            Color bg = active ? FleetTokens.AMBER_WASH : (hov ? FleetTokens.HOVER : FleetTokens.RAISE);
            Color border = active ? FleetTokens.AMBER : FleetTokens.LINE;
            Color fg = active ? FleetTokens.AMBER : (hov ? FleetTokens.INK : FleetTokens.INK_2);
            canvas.roundRect(cx, y, tw, 24f, 4f, bg, border);
            canvas.textVCenter(canvas.fonts.mono11, tab, cx + 9f, y, 24f, fg);
            canvas.hit(cx, y, tw, 24f, 194, null, i);
            cx += tw + 6f;
        }
        // Clear button (right)
        float clearW = FleetWidgets.buttonWidth(canvas, "close", "Clear", 5);
        // Clear is right-aligned to the toolbar edge, and the log-bottom button sits 8 to its
        // left.
        float clearX = x + w - clearW;
        FleetWidgets.button(canvas, clearX, y, "close", "Clear", 5,
                196, null);

        // Bottom controls (right, before clear button)
        float bottomW = FleetWidgets.buttonWidth(canvas, "chevron-down", "Cuối log", 3);
        float bottomX = clearX - 8f - bottomW;
        FleetWidgets.button(canvas, bottomX, y, "chevron-down", "Cuối log", 3,
                200, null);

        // Live status line left of the bottom button
        if (state.headerStatusLine != null && !state.headerStatusLine.isEmpty()) {
            float statusW = canvas.text.width(canvas.fonts.mono11, state.headerStatusLine);
            float statusRightX = bottomX - 14f;
            // The status line is right-aligned 14 left of the bottom button. It is drawn only if
            // its left edge stays at least 12 right of the last tab; otherwise it is skipped
            // entirely rather than truncated.
            if (statusRightX - statusW >= cx + 12f) {
                canvas.textVCenter(canvas.fonts.mono11, state.headerStatusLine,
                        statusRightX - statusW, y, 24f, FleetTokens.INK_3);
            }
        }
        y += 30f;

        // Filter chips row (only for trace mode)
        if (state.viewMode == 0) {
            float fx = x;
            // filterChipLabels must not be null in trace mode. The chip index is the value
            // compared with activeFilter and passed as the hit payload.
            for (int i = 0; i < state.filterChipLabels.length; i++) {
                String label = state.filterChipLabels[i];
                boolean active = state.activeFilter == i;
                float cw = Math.round(canvas.text.width(canvas.fonts.mono11, label) + 16f);
                boolean hov = canvas.isHovered(fx, y, cw, 22f);
                // When active, chip index 1 uses the BAD palette and every other chip uses INFO.
                Color bg = active
                        ? (i == 1 ? FleetTokens.BAD_WASH : FleetTokens.INFO_WASH)
                        : (hov ? FleetTokens.HOVER : FleetTokens.WELL);
                Color border = active
                        ? (i == 1 ? FleetTokens.BAD : FleetTokens.INFO)
                        : FleetTokens.LINE_SOFT;
                Color fg = active
                        ? (i == 1 ? FleetTokens.BAD : FleetTokens.INFO)
                        : FleetTokens.INK_2;
                canvas.roundRect(fx, y, cw, 22f, 4f, bg, border);
                canvas.textVCenter(canvas.fonts.mono11, label, fx + 8f, y, 22f, fg);
                canvas.hit(fx, y, cw, 22f, 193, null, i);
                fx += cw + 6f;
            }
            y += 28f;
        }
        return y;
    }

    /**
     * Status 2 maps to OK colours, 3 to WARN and 4 to BAD. Any other value, including 1, keeps the
     * INFO defaults. Returns y plus the 28 banner height plus an 8 gap.
     */
    private static float drawPushBanner(FleetCanvas canvas, float x, float y, float w, TerminalLogsViewState state) {
        float bh = 28f;
        Color wash = FleetTokens.INFO_WASH;
        Color bar = FleetTokens.INFO;
        if (state.pushStatus == 2) {
            wash = FleetTokens.OK_WASH;
            bar = FleetTokens.OK;
        } else if (state.pushStatus == 3) {
            wash = FleetTokens.WARN_WASH;
            bar = FleetTokens.WARN;
        } else if (state.pushStatus == 4) {
            wash = FleetTokens.BAD_WASH;
            bar = FleetTokens.BAD;
        }
        canvas.roundRect(x, y, w, bh, 4f, wash, bar);
        // A 3-unit accent bar in the status colour is painted over the banner's left edge.
        canvas.fillRect(x, y, 3f, bh, bar);
        canvas.textVCenter(canvas.fonts.mono11, state.pushStatusBanner, x + 12f, y, bh, FleetTokens.INK);
        return y + bh + 8f;
    }

    private static float drawTraceRows(FleetCanvas canvas, float x, float y, float w, TerminalLogsViewState state) {
        List<TerminalLogRow> rows = state.rows;
        // A null or empty row list shows a single placeholder line and advances 40.
        if (rows == null || rows.isEmpty()) {
            canvas.text(canvas.fonts.mono11, "tty://fleet36-diagnostics — No matching trace spans in ring buffer.",
                    x + 12f, y + 14f, FleetTokens.INK_3);
            return y + 40f;
        }
        for (int i = 0; i < rows.size(); i++) {
            TerminalLogRow row = rows.get(i);
            // Selection is matched by list position, not by eventId, so it follows the index if
            // the rows change.
            boolean selected = (i == state.selectedRowIndex);
            boolean isErr = row.tone == FleetTone.DANGER;
            boolean isWarn = row.tone == FleetTone.WARN;

            // stackLines must not be null; an empty array draws no stack block.
            int stackCount = row.stackLines.length;
            float mainH = 22f;
            // Stack lines take 16 each plus 6 padding. For example, 3 lines give 54, for a row
            // total of 76.
            float stackH = stackCount > 0 ? stackCount * 16f + 6f : 0f;
            float totalH = mainH + stackH;

            // Row background
            if (selected) {
                // Selection takes precedence over the error and warning tints. Hover highlighting
                // applies only to plain rows.
                canvas.fillRect(x, y, w, totalH, FleetTokens.AMBER_WASH);
                canvas.fillRect(x, y, 3f, totalH, FleetTokens.AMBER);
            } else if (isErr) {
                canvas.fillRect(x, y, w, totalH, FleetTokens.BAD_WASH);
                canvas.fillRect(x, y, 3f, totalH, FleetTokens.BAD);
            } else if (isWarn) {
                canvas.fillRect(x, y, w, totalH, FleetTokens.WARN_WASH);
                canvas.fillRect(x, y, 3f, totalH, FleetTokens.WARN);
            } else if (canvas.isHovered(x, y, w, totalH)) {
                canvas.fillRect(x, y, w, totalH, FleetTokens.ROW_HOVER);
            }

            // Main line text
            Color lineCol = isErr ? FleetTokens.BAD : (isWarn ? FleetTokens.WARN : FleetTokens.INK);
            canvas.textVCenter(canvas.fonts.mono11, row.mainLine, x + 10f, y, mainH, lineCol);

            // Stack lines
            if (stackCount > 0) {
                float sy = y + mainH + 2f;
                for (int s = 0; s < stackCount; s++) {
                    // The first stack line is coloured as an error and the remaining ones are
                    // dimmed.
                    Color stCol = (s == 0) ? FleetTokens.BAD : FleetTokens.INK_2;
                    canvas.text(canvas.fonts.mono11, row.stackLines[s], x + 26f, sy, stCol);
                    sy += 16f;
                }
            }

            // Divider
            canvas.hLine(x, y + totalH - 1f, w, FleetTokens.LINE_SOFT);
            // Hit region — click to select
            canvas.hit(x, y, w, totalH, 197, row.eventId, i);
            // Advancing by the full row height starts the next row directly below this row's
            // divider and hit region.
            y += totalH;
        }
        return y;
    }

    private static float drawRawLines(FleetCanvas canvas, float x, float y, float w, String[] lines, boolean ndjson) {
        if (lines == null || lines.length == 0) {
            String msg = ndjson
                    ? "No raw NDJSON events recorded in current segment."
                    : "No raw stdout/stderr lines in DesktopRunLog.";
            canvas.text(canvas.fonts.mono11, msg, x, y + 12f, FleetTokens.INK_3);
            return y + 36f;
        }
        for (String line : lines) {
            // A line counts as an error if it contains "Exception" or "ERROR", or starts with a
            // tab-indented "at " frame or "Caused by:". Null lines are drawn as empty and never
            // counted as errors.
            boolean errLine = line != null && (line.contains("Exception") || line.contains("ERROR")
                    || line.startsWith("\tat ") || line.startsWith("Caused by:"));
            // Non-error NDJSON lines use INFO, and non-error stdout lines use INK_2.
            Color col = errLine ? FleetTokens.BAD : (ndjson ? FleetTokens.INFO : FleetTokens.INK_2);
            canvas.text(canvas.fonts.mono11, line != null ? line : "", x, y, col);
            y += 17f;
        }
        return y;
    }

    /**
     * Lines start 32 below the pane top, 16 apart, and stop once ly exceeds h - 16. With h = 148
     * that allows offsets 32 to 128, which is 7 lines. inspectorLines must not be null.
     */
    private static void drawInspectorPane(FleetCanvas canvas, float x, float y, float w, float h, TerminalLogsViewState state) {
        canvas.roundRect(x, y, w, h, 4f, FleetTokens.RAISE, FleetTokens.LINE);
        // Header strip
        canvas.fillRect(x + 1f, y + 1f, w - 2f, 26f, FleetTokens.WELL);
        canvas.hLine(x + 1f, y + 27f, w - 2f, FleetTokens.LINE);
        canvas.textVCenter(canvas.fonts.mono11, state.inspectorTitle, x + 10f, y + 1f, 26f, FleetTokens.AMBER);
        // Lines
        float ly = y + 32f;
        float maxY = y + h - 16f;
        for (String ln : state.inspectorLines) {
            if (ly > maxY) {
                break;
            }
            // Error colouring here checks exception text, stack frames and "Caused by:", but not
            // "ERROR", unlike the raw views.
            Color col = (ln != null && (ln.startsWith("\tat ") || ln.contains("Exception") || ln.startsWith("Caused by:")))
                    ? FleetTokens.BAD : FleetTokens.INK;
            canvas.text(canvas.fonts.mono11, ln != null ? ln : "", x + 12f, ly, col);
            ly += 16f;
        }
    }
}
