/*
 * Builds and drives the login form inside a vertical-only scroll pane. The constructor lays out
 * the form once and fixes seven focus stops. shown resets the fields for a fresh visit. update
 * then runs each frame: it applies any pending prefill, refreshes the error or hint line, and
 * toggles the submit button with the flow's busy state. Focus changes the page wants are parked in
 * requested and handed to the scene once through consumeFocusRequest.
 */
package s1.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import s1.xyz.torravia.ui.UiFonts;
import s1.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * The username/password form: back control, the fields, “remember me”, the submit
 * button and error / hint formatting.
 */
public final class LoginPage implements PageView {

    private static final float FORM_W = 400f;
    private static final float MESSAGE_W = 372f;
    private static final float SCROLL_PAD = 6f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;

    private final Table rootTable = new Table();
    /**
     * Filled in build and never changed, which is why consumeStopsChanged returns false.
     */
    private final List<FocusItem> stops = new ArrayList<>();
    private FieldItem user;
    private FieldItem pass;
    private CheckRow remember;
    private FlatButton submit;
    private ParagraphBox message;
    private Image alertIcon;
    private Cell<?> messageCell;
    private Cell<?> alertCell;
    private ScrollPane pane;
    /**
     * One pending focus request. It is set by shown, by the prefill and by the username field's
     * enter action, and cleared when the scene consumes it.
     */
    private FocusItem requested;

    private FirstScreenFlow flow;
    private String shownError;
    private String shownHintText;
    /**
     * Cleared by shown, so the next update redraws the message area even if the flow's strings are
     * unchanged.
     */
    private boolean messageShown;
    private boolean shownBusy;

    public LoginPage(Theme theme, Dims dims, FirstScreenFlow flow) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.flow = flow;
        build();
    }

    @Override
    public Actor root() {
        return rootTable;
    }

    @Override
    public List<? extends FocusItem> stops() {
        return stops;
    }

    @Override
    public boolean consumeStopsChanged() {
        return false;
    }

    @Override
    public FocusItem consumeFocusRequest() {
        // Read-and-clear, so each request reaches the scene once.
        FocusItem pending = requested;
        requested = null;
        return pending;
    }

    @Override
    public void activateMain() {
        submit();
    }

    @Override
    public void escape() {
        flow.back();
    }

    @Override
    public void shown(FirstScreenFlow currentFlow) {
        this.flow = currentFlow;
        // Clears the form before the prefill, so a prefilled username survives while text typed on
        // an earlier visit does not. The username is requested only when neither the prefill nor
        // an unconsumed earlier request already chose a stop.
        user.setText("");
        pass.setText("");
        remember.setChecked(true);
        messageShown = false;
        applyPrefill(currentFlow);
        if (requested == null) {
            requested = user;
        }
    }

    @Override
    public void focusChanged(FocusItem item) {
        if (pane == null || item == null) {
            return;
        }
        Actor target = item.actor();
        // Only scroll to actors that are attached to a parent.
        if (target.getParent() == null) {
            return;
        }
        pane.scrollTo(target.getX(), target.getY(), target.getWidth(), target.getHeight());
    }

    @Override
    public void update(FirstScreenFlow currentFlow, long nowMs) {
        this.flow = currentFlow;
        applyPrefill(currentFlow);

        String errorText = currentFlow.loginError();
        String hintText = currentFlow.loginHint();
        // Refreshes when either string reference differs from the last one shown, or after shown
        // has reset the flag.
        if (errorText != shownError || hintText != shownHintText || !messageShown) {
            messageShown = true;
            shownError = errorText;
            shownHintText = hintText;
            // An error takes precedence over a hint. With error "x", the line shows "x" in the
            // error colour with an 18 by 18 alert icon and a 10px gap. With no error and hint "y",
            // it shows "y" muted and the icon cell collapses to zero.
            String text = errorText != null ? errorText : hintText;
            boolean error = errorText != null;
            message.setTextColor(error ? Palette.ERROR : Palette.MUTED);
            message.setText(text == null ? "" : text);
            alertIcon.setVisible(error);
            alertCell.size(error ? 18f : 0f, error ? 18f : 0f).padRight(error ? 10f : 0f);
            // No top padding when there is no text, so an absent message takes no vertical room.
            messageCell.padTop(text == null ? 0f : dims.g(14f));
            // The cell size and padding changes above take effect only after the table lays out
            // again.
            rootTable.invalidateHierarchy();
        }

        boolean busy = currentFlow.busy();
        if (busy != shownBusy) {
            shownBusy = busy;
            submit.setText(busy ? "Đang vào game…" : "Vào game");
            submit.setEnabled(!busy);
        }
    }

    /**
     * Three entries: username, password, and "1" or "0" for remember me. restore reads the same
     * layout.
     */
    public String[] typed() {
        return new String[]{user.text(), pass.text(), remember.isChecked() ? "1" : "0"};
    }

    public void restore(String[] typed) {
        // A null or shorter array leaves the current fields untouched.
        if (typed == null || typed.length < 3) {
            return;
        }
        user.setText(typed[0]);
        pass.setText(typed[1]);
        remember.setChecked("1".equals(typed[2]));
    }

    /**
     * Applies a pending prefill: sets the username, clears the password, and requests
     * focus on the password when asked to and a username was given (otherwise the username).
     */
    private void applyPrefill(FirstScreenFlow currentFlow) {
        // consumePrefill gates the whole step, so a prefill applies once and later frames leave
        // the user's edits alone.
        if (!currentFlow.consumePrefill()) {
            return;
        }
        user.setText(currentFlow.prefillUser());
        pass.setText("");
        // prefillUser must be non-null here. Password focus needs both the flag and a non-empty
        // name. With the flag set and name "abc", the password is picked; with the flag set and an
        // empty name, the username is picked.
        requested = currentFlow.focusPasswordFirst() && !currentFlow.prefillUser().isEmpty() ? pass : user;
    }

    private void submit() {
        flow.submitLogin(user.text(), pass.text(), remember.isChecked());
    }

    private void build() {
        rootTable.pad(28f, 36f, 28f, 36f);

        FlatButton back = kit.link("Quay lại", Palette.MUTED, Icon.CHEVRON_LEFT, null, 18f, 44f, () -> flow.back());
        rootTable.add(back).size(back.getWidth(), 44f).left().padLeft(-12f).row();

        Table form = new Table();
        form.pad(SCROLL_PAD);

        form.add(kit.left("Đăng nhập", UiFonts.Face.BE_VIETNAM_BOLD, 32f, Palette.TEXT)).left().height(38f).row();
        form.add(kit.left("Dùng tên và mật khẩu tài khoản game.", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .left().height(24f).padTop(dims.g(8f)).row();

        // Enter in the username queues focus for the password, enter in the password submits, and
        // both fields report edits to the flow.
        user = FieldItem.username(theme, () -> focusNow(pass), () -> flow.loginEdited());
        pass = FieldItem.password(theme, this::submit, () -> flow.loginEdited());

        form.add(kit.left("Tên tài khoản", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT)).left().height(22f).padTop(dims.g(22f)).row();
        form.add(user.field()).width(FORM_W).height(FieldItem.height()).padTop(dims.g(8f)).row();
        form.add(kit.left("Mật khẩu", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT)).left().height(22f).padTop(dims.g(14f)).row();
        form.add(pass.field()).width(FORM_W).height(FieldItem.height()).padTop(dims.g(8f)).row();

        message = ParagraphBox.left(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.ERROR, MESSAGE_W);
        alertIcon = new Image(theme.icon(Icon.ALERT, 18f));
        alertIcon.setColor(Palette.ERROR);
        alertIcon.setVisible(false);
        Table messageRow = new Table();
        // The alert cell starts at zero size, so the hidden icon takes no room until update sizes
        // it.
        alertCell = messageRow.add(alertIcon).size(0f, 0f).top().padTop(2f);
        messageRow.add(message).left().top();
        messageCell = form.add(messageRow).left().padTop(0f);
        messageCell.row();

        remember = new CheckRow(theme, "Ghi nhớ đăng nhập",
                kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f), true, 190f, 44f);
        FlatButton forgot = kit.amberLink("Quên mật khẩu?", 44f, () -> flow.forgotPassword());
        Table options = new Table();
        options.add(remember).size(190f, 44f);
        options.add().expandX();
        options.add(forgot).size(forgot.getWidth(), 44f).padRight(-12f);
        form.add(options).width(FORM_W).padTop(dims.g(22f)).row();

        submit = kit.primary("Vào game", null, FORM_W, 54f, this::submit);
        form.add(submit).size(FORM_W, 54f).padTop(dims.g(22f)).row();

        FlatButton create = kit.amberLink("Tạo trên web", 44f, flow::createAccount);
        Label ask = kit.left("Chưa có tài khoản? ", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED);
        float askW = kit.width(kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f), "Chưa có tài khoản? ");
        Table tail = new Table();
        tail.add(ask).width(askW).height(22f).padLeft(12f);
        tail.add(create).size(create.getWidth(), 44f).padLeft(-12f);
        form.add(tail).padTop(dims.g(22f)).row();

        pane = new ScrollPane(form, new ScrollPane.ScrollPaneStyle());
        // Vertical scrolling only, with no overscroll and hidden bars. The pane is the form width
        // plus SCROLL_PAD on each side (412px), which matches the form's own padding.
        pane.setScrollingDisabled(true, false);
        pane.setOverscroll(false, false);
        pane.setFadeScrollBars(false);
        pane.setScrollbarsVisible(false);
        rootTable.add(pane).expand().center().width(FORM_W + 2f * SCROLL_PAD);

        // Stop order is the focus order: back, username, password, remember, forgot, submit,
        // create.
        stops.add(back);
        stops.add(user);
        stops.add(pass);
        stops.add(remember);
        stops.add(forgot);
        stops.add(submit);
        stops.add(create);
    }

    /**
     * Only records the request; the scene moves focus when it next calls consumeFocusRequest.
     */
    private void focusNow(FocusItem item) {
        requested = item;
    }
}
