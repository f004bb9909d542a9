package s3.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import s3.xyz.torravia.ui.UiFonts;
import s3.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * Sign-in page: a back link, the heading, the account name + password fields,
 * a message slot (error or hint), a remember-me row + forgot-password link,
 * the amber submit button, and a link to create an account on the web.
 */
public final class LoginPage implements PageView {

    /**
     * Width of the form column; fields, the remember/forgot bar and the submit button all take
     * exactly this width so their edges line up.
     */
    private static final float FORM_W = 400f;
    private static final float MESSAGE_W = 372f;   // FORM_W minus the alert glyph + gap

    /** Inset inside the ScrollPane so a focused field's ring isn't clipped
     *  by the viewport's edge. */
    private static final float SCROLL_PAD = 6f;

    /**
     * Kept for the field factories, which build their own styled widgets from it.
     */
    private final Theme theme;
    private final Kit kit;
    private final Dims dims;

    private final Table rootTable = new Table();
    /**
     * Filled once in build() in traversal order and never changed afterwards, which is why
     * consumeStopsChanged() can always return false.
     */
    private final java.util.List<FocusItem> stops = new ArrayList<>();

    private FieldItem user;
    private FieldItem pass;
    private CheckRow remember;
    private FlatButton submit;
    private ParagraphBox message;
    private Image alertIcon;
    // Cached layout cells: the alert icon + gap are collapsed when the
    // message is just the muted hint, and the message's padTop zeros
    // when no message is showing.
    private Cell<?> messageCell;
    private Cell<?> alertCell;
    /**
     * Held so focusChanged() can scroll a focused row into view; stays null until build() has run.
     */
    private ScrollPane pane;

    // Memoised off the per-frame update() path so it only refreshes
    // on change — setText() invalidates layout.
    private String shownError;
    private String shownHintText;

    /**
     * Not final: shown() and update() replace it with the flow they receive, so callbacks built in
     * build() read this field at call time rather than capturing the first flow.
     */
    private FirstScreenFlow flow;
    // Forces the message slot to repaint on the first update after shown().
    private boolean messageShown;

    // Focus the page wants next; consumed once via consumeFocusRequest().
    private FocusItem requested;

    // Last busy state applied to the submit button; diffed so the per-frame
    // {@link #update} path only touches the button on a transition.
    private boolean shownBusy;

    /**
     * The constructor builds the whole tree at once, so every field is non-null before shown() or
     * update() can run.
     */
    public LoginPage(Theme theme, Dims dims, FirstScreenFlow flow) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.flow = flow;
        build();
    }

    @Override public Actor root() { return rootTable; }
    @Override public List<? extends FocusItem> stops() { return stops; }
    @Override public boolean consumeStopsChanged() { return false; }
    /**
     * One-shot: a second call returns null until the page raises a new request.
     */
    @Override public FocusItem consumeFocusRequest() { FocusItem r = requested; requested = null; return r; }

    @Override public void activateMain() { submit(); }

    @Override public void escape() { flow.back(); }

    @Override
    public void shown(FirstScreenFlow flow) {
        // Keep the controller in sync and start every visit empty, so stale
        // text from a previous entry never lingers.
        this.flow = flow;
        // Clearing happens before applyPrefill so a pending prefill can still fill the username
        // over the blank field.
        user.setText("");
        pass.setText("");
        remember.setChecked(true);
        messageShown = false;   // force the message slot to repaint on the next update
        applyPrefill(flow);
        // Only request the top stop when no focus request is already pending.
        if (requested == null) requested = user;
    }

    @Override
    public void focusChanged(FocusItem item) {
        // Keep the focused row visible inside the ScrollPane.
        if (pane == null || item == null) return;
        Actor a = item.actor();
        // Stops that are not attached to a parent are skipped, so scrolling never runs on an actor
        // outside the pane.
        if (a.getParent() == null) return;   // not attached yet
        pane.scrollTo(a.getX(), a.getY(), a.getWidth(), a.getHeight());
    }

    @Override
    public void update(FirstScreenFlow flow, long nowMs) {
        // The flow is re-read every frame so back, submit and links always act on the latest
        // controller.
        this.flow = flow;
        applyPrefill(flow);

        // Message slot: the login error (red, with alert glyph) takes precedence
        // over the hint (muted). Compared by reference against the last shown
        // values so the per-frame path stays cheap.
        String s = flow.loginError();
        String h = flow.loginHint();
        // Reference comparison rather than equals: a new string with the same text still triggers
        // a repaint, which is harmless, while equal references skip all the layout work.
        if (s != shownError || h != shownHintText || !messageShown) {
            messageShown = true;
            shownError = s;
            shownHintText = h;
            String text = (s != null) ? s : h;
            boolean err = (s != null);
            message.setTextColor(err ? Palette.ERROR : Palette.MUTED);
            // A null error and a null hint leave the slot empty, and padTop below then drops to
            // zero.
            message.setText(text == null ? "" : text);
            // Show the alert glyph and reserve its column only for an error.
            alertIcon.setVisible(err);
            // With no error the icon's cell shrinks to 0×0 with no right pad, so the hint starts
            // flush with the form's left edge.
            alertCell.size(err ? 18f : 0f, err ? 18f : 0f).padRight(err ? 10f : 0f);
            // No gap above the slot when there is no message.
            messageCell.padTop(text == null ? 0f : dims.g(14f));
            // Cell changes alone do not relayout the table, so the hierarchy is invalidated
            // explicitly.
            rootTable.invalidateHierarchy();
        }

        // Submit button state, diffed so an unchanged frame leaves the hierarchy untouched.
        boolean busy = flow.busy();
        // shownBusy starts false, so the button is first touched only when the flow first reports
        // busy.
        if (busy != shownBusy) {
            shownBusy = busy;
            submit.setText(busy ? "Đang vào game…" : "Vào game");
            submit.setEnabled(!busy);
        }
    }

    // ---- typed-value memory ------------------------------------------------

    /** Snapshot of the typed fields: {username, password, rememberOn(1|0)}. */
    public String[] typed() {
        // The remember flag is encoded as "1" or "0" so the whole snapshot fits in one String
        // array.
        return new String[] { user.text(), pass.text(), remember.isChecked() ? "1" : "0" };
    }

    /** Put a {@link #typed()} snapshot back into a freshly-built page. */
    public void restore(String[] t) {
        // A null or short snapshot is ignored and the current field values stay as they are.
        if (t == null || t.length < 3) return;
        user.setText(t[0]);
        pass.setText(t[1]);
        // Anything other than exactly "1" restores as unchecked.
        remember.setChecked("1".equals(t[2]));
    }

    /**
     * Apply a pending {@link FirstScreenFlow#consumePrefill()}: fill the username,
     * clear the password, and request focus on the password when the flow asks
     * for it and a username is present, otherwise on the username.
     */
    private void applyPrefill(FirstScreenFlow flow) {
        // consumePrefill() is one-shot, so calling this every frame fills the fields once per
        // prefill and does not overwrite later typing.
        if (!flow.consumePrefill()) return;
        user.setText(flow.prefillUser());
        pass.setText("");
        // Focus goes to the password only when there is a username to go with it; an empty prefill
        // always lands on the username.
        requested = (flow.focusPasswordFirst() && !flow.prefillUser().isEmpty())
                ? pass : user;
    }

    // ---- submit ---------------------------------------------------------------

    private void submit() {
        flow.submitLogin(user.text(), pass.text(), remember.isChecked());
    }

    // ---- build ----------------------------------------------------------------

    private void build() {
        // The negative left pad on the back link pulls its hit area outward so the chevron lines
        // up with the 36-unit page inset.
        rootTable.pad(28f, 36f, 28f, 36f);

        FlatButton back = kit.link("Quay lại", Palette.MUTED, Icon.CHEVRON_LEFT, null, 18f, 44f,
                () -> flow.back());
        rootTable.add(back).size(back.getWidth(), 44f).left().padLeft(-12f).row();

        Table form = new Table();
        // Pad around the form so focus rings at its edges aren't clipped by the pane.
        form.pad(SCROLL_PAD);
        form.add(kit.left("Đăng nhập", UiFonts.Face.BE_VIETNAM_BOLD, 32f, Palette.TEXT))
                .left().height(38f).row();
        form.add(kit.left("Dùng tên và mật khẩu tài khoản game.",
                UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .left().height(24f).padTop(dims.g(8f)).row();

        // Fields. Username's action = focus password; password's = submit. Each
        // edit notifies the flow.
        user = FieldItem.username(theme, () -> focusNow(pass), () -> flow.loginEdited());
        pass = FieldItem.password(theme, this::submit, () -> flow.loginEdited());

        form.add(kit.left("Tên tài khoản", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT))
                .left().height(22f).padTop(dims.g(22f)).row();
        form.add(user.field())
                .width(FORM_W).height(FieldItem.height()).padTop(dims.g(8f)).row();
        form.add(kit.left("Mật khẩu", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT))
                .left().height(22f).padTop(dims.g(14f)).row();
        form.add(pass.field())
                .width(FORM_W).height(FieldItem.height()).padTop(dims.g(8f)).row();

        // Message line, wrapped to MESSAGE_W so a long message never widens the form,
        // preceded by an alert glyph that is only shown for errors.
        message = ParagraphBox.left(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f,
                Palette.ERROR /* overwritten by update() per shown status */, MESSAGE_W);
        // The glyph is drawn white and tinted through the actor colour, so changing the Image
        // colour recolours it.
        alertIcon = new Image(theme.icon(Icon.ALERT, 18f));
        alertIcon.setColor(Palette.ERROR);     // tint is multiplied into the mono glyph
        alertIcon.setVisible(false);           // collapsed until an error shows
        // Icon + message side by side, top-aligned so the icon stays level with
        // the first line when the message wraps.
        Table messageRow = new Table();
        // The cell starts at 0×0 to match the hidden icon; update() resizes it whenever an error
        // appears or clears.
        alertCell = messageRow.add(alertIcon).size(0f, 0f).top().padTop(2f);
        messageRow.add(message).left().top();
        // Starts with no top pad because the slot is empty until the first update fills it.
        messageCell = form.add(messageRow).left().padTop(0f);
        messageCell.row();

        // Remember (left) + forgot (right) in one full-width bar.
        remember = new CheckRow(theme, "Ghi nhớ đăng nhập",
                kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f), true, 190f, 44f);
        FlatButton forgot = kit.amberLink("Quên mật khẩu?", 44f, () -> flow.forgotPassword());
        Table optional = new Table();
        optional.add(remember).size(190f, 44f);
        optional.add().expandX();
        // The negative right pad mirrors the back link, so the forgot link's text sits on the
        // form's right edge even though its touch area overhangs.
        optional.add(forgot).size(forgot.getWidth(), 44f).padRight(-12f);
        form.add(optional).width(FORM_W).padTop(dims.g(22f)).row();

        submit = kit.primary("Vào game", null, FORM_W, 54f, this::submit);
        form.add(submit).size(FORM_W, 54f).padTop(dims.g(22f)).row();

        // For users without an account: a link to create one on the web.
        FlatButton create = kit.amberLink("Tạo trên web", 44f, flow::createAccount);
        Label ask = kit.left("Chưa có tài khoản? ",
                UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED);
        // The label is given its measured text width, so the trailing space in the text keeps a
        // gap before the link.
        float askW = kit.width(kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f), "Chưa có tài khoản? ");
        Table askRow = new Table();
        askRow.add(ask).width(askW).height(22f).padLeft(12f);
        askRow.add(create).size(create.getWidth(), 44f).padLeft(-12f);
        form.add(askRow).padTop(dims.g(22f)).row();

        // The form scrolls vertically as one column so every control stays
        // reachable when the screen is too short.
        pane = new ScrollPane(form, new ScrollPane.ScrollPaneStyle());
        // Scrolling is vertical only: the form has a fixed width and must never scroll sideways.
        pane.setScrollingDisabled(true, false);
        pane.setOverscroll(false, false);
        pane.setFadeScrollBars(false);
        pane.setScrollbarsVisible(false);
        // The pane is made wider by the pad on both sides so the FORM_W content plus its focus
        // rings fits with nothing clipped.
        rootTable.add(pane).expand().center().width(FORM_W + SCROLL_PAD * 2f);

        // Focus order — back → username → password → remember → forgot → submit → create.
        stops.add(back);
        stops.add(user);
        stops.add(pass);
        stops.add(remember);
        stops.add(forgot);
        stops.add(submit);
        stops.add(create);
    }

    /**
     * Only records the request; the focus owner takes it on its next consumeFocusRequest() call.
     */
    private void focusNow(FocusItem item) {   // hand the cursor to a sibling field
        requested = item;
    }
}
