package s1;

/**
 * The lucky card flip ("lật hình"): flips one card per server answer until the lucky tickets
 * run out or it is stopped; a standalone scheduler mode.
 *
 * <p>It travels to the card-flip NPC, opens one card with {@link QuestActions#drawLuckySpin},
 * turns it and waits for the server to show it before the next draw. A draw or a card the
 * server refuses (its notice, or no answer) means the tickets are used up, and it stops.
 */
public final class LuckySpinController {
    private static final long REPLY_TIMEOUT_MS = 6_000L;
    /** Cards opened per draw: one, so a draw never asks for more tickets than are left. */
    private static final int CARDS_PER_DRAW = 1;

    private static final int PHASE_TRAVEL = 0;
    private static final int PHASE_DRAW = 1;
    private static final int PHASE_OPEN_WAIT = 2;
    private static final int PHASE_CARD_WAIT = 3;

    private static LuckySpinController instance;

    private final AutoWorld world = new LiveAutoWorld();
    private final AutoNav nav = new LiveAutoNav();
    private final LuckySpinUi ui = new LiveLuckySpinUi();
    private final TravelStep travel = new TravelStep();
    private final AutoInboxEntry entry = new AutoInboxEntry();

    private boolean active;
    private int phase;
    private long phaseDeadline;
    private int card;

    private LuckySpinController() {}

    public static synchronized LuckySpinController getInstance() {
        if (instance == null) instance = new LuckySpinController();
        return instance;
    }

    public boolean isActive() {
        return active;
    }

    public void start(long now) {
        if (active) return;
        active = true;
        // The scheduler is preempted before travel starts, and stop() hands control back to it.
        AutoScheduler.preemptForStandaloneMode(world, now);
        int action = NavigationRouter.ACTION_LUCKY_SPIN;
        travel.begin(NavigationRouter.resolveTargetMap(action), NavigationRouter.resolveTargetX(action),
                NavigationRouter.resolveTargetY(action), now);
        phase = PHASE_TRAVEL;
        SessionTrace.record("AUTO LUCKY START");
    }

    public void stop(long now) {
        if (!active) return;
        active = false;
        SessionTrace.record("AUTO LUCKY STOP");
        AutoScheduler.resumeFromStandaloneMode(world, now);
    }

    public void toggle(long now) {
        if (active) stop(now);
        else start(now);
    }

    /** One game tick while active: travel, draw, turn the card, wait for its answer. */
    public void tick(long now) {
        if (!active) return;
        // A logout resets the scheduler, which ends the standalone mode this ran in.
        if (!AutoScheduler.isStandalone()) {
            active = false;
            return;
        }
        switch (phase) {
            case PHASE_TRAVEL: {
                int r = travel.step(world, nav, now);
                if (r == TravelStep.FAILED) {
                    finish(now, "[Lật hình] Không đến được Bà Lật Hình, đã dừng.");
                } else if (r == TravelStep.ARRIVED) {
                    phase = PHASE_DRAW;
                }
                return;
            }
            // Clearing the inbox first means an old notice cannot count as a refusal of this draw.
            case PHASE_DRAW:
                while (AutoInbox.poll(entry)) {
                    // only the answers to this draw are read afterwards
                }
                // The panel of the last draw closes, so the next one shows only this draw's card.
                GameScr.isPaintLuckySpin = false;
                // Set before the draw request, so the draw asks for exactly one card.
                GameScr.luckyDrawExtra = CARDS_PER_DRAW;
                QuestActions.drawLuckySpin();
                phase = PHASE_OPEN_WAIT;
                phaseDeadline = now + REPLY_TIMEOUT_MS;
                return;
            case PHASE_OPEN_WAIT:
                // Once the panel is open, the first card is turned and the card timeout starts.
                if (ui.isOpen()) {
                    card = 0;
                    ui.selectCard(card);
                    phase = PHASE_CARD_WAIT;
                    phaseDeadline = now + REPLY_TIMEOUT_MS;
                } else if (refused() || now >= phaseDeadline) {
                    finish(now, "[Lật hình] Hết phiếu may mắn, đã dừng.");
                }
                return;
            case PHASE_CARD_WAIT: {
                Item[] cards = GameScr.luckySpinResult;
                // A card counts as shown once its slot in the result is non-null.
                if (cards != null && card < cards.length && cards[card] != null) {
                    SessionTrace.record("AUTO LUCKY CARD item=" + (cards[card].template == null ? -1 : cards[card].template.id));
                    // Single flight: the next card only after the server showed this one.
                    card++;
                    if (card < cards.length) {
                        ui.selectCard(card);
                        phaseDeadline = now + REPLY_TIMEOUT_MS;
                    } else {
                        // After the last card it draws again, so the loop runs until a refusal or
                        // a timeout.
                        phase = PHASE_DRAW;
                    }
                } else if (refused() || now >= phaseDeadline) {
                    finish(now, "[Lật hình] Máy chủ không lật thêm thẻ, đã dừng.");
                }
                return;
            }
            default:
                // An unknown phase stops the run.
                finish(now, "[Lật hình] Đã dừng.");
        }
    }

    /** A server notice arrived: the draw or the card was refused. */
    private boolean refused() {
        boolean notice = false;
        while (AutoInbox.poll(entry)) {
            // Only this opcode counts as a refusal, and every other entry is read and discarded.
            if (entry.opcode == 0xFFFFFFE6) notice = true;
        }
        return notice;
    }

    /**
     * The run stops before the popup shows; stop() does nothing if it is already inactive.
     */
    private void finish(long now, String text) {
        SessionTrace.record("AUTO LUCKY END " + text);
        stop(now);
        ChatActions.addChatPopup(text);
    }
}
