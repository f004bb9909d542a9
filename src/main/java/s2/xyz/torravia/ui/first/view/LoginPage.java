package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.FirstScreenFlow;

/**
 * The account form: "Đăng nhập" over the account's name and password fields,
 * an inline error/hint row, the "Ghi nhớ đăng nhập" checkbox, "Quên mật khẩu?"
 * and the amber "Vào game", whose label itself becomes the login-in-progress
 * state ("Đang vào game…").
 */
public final class LoginPage implements PageView {

  /** Single-column block width. */
  private static final float FORM_W = 400f;
  /** Message wrap width. */
  private static final float MESSAGE_W = 372f;
  /** Inset around the scrolled form. */
  private static final float SCROLL_PAD = 6f;

  private final Theme theme;
  private final Kit kit;
  private final Dims dims;

  private final Table rootTable = new Table();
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

  private FirstScreenFlow flow;
  private FocusItem requested;

  /** Error text the message row was last drawn for. */
  private String shownError;

  private String shownHintText;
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
    FocusItem request = requested;
    requested = null;
    return request;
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
  public void shown(FirstScreenFlow screenFlow) {
    this.flow = screenFlow;
    // Showing the page starts a fresh form; a pending prefill applies before
    // the first focus.
    user.setText("");
    pass.setText("");
    remember.setChecked(true);
    messageShown = false;
    applyPrefill(screenFlow);
    // A prefill may already have chosen the password box; only fall back to the username box when
    // nothing is pending.
    if (requested == null) {
      requested = user;
    }
  }

  @Override
  public void focusChanged(FocusItem item) {
    // Keep the focused field inside the centered scrollable column.
    if (pane == null || item == null) {
      return;
    }
    Actor actor = item.actor();
    // A detached actor has no meaningful coordinates inside the scroll pane.
    if (actor.getParent() == null) {
      return;
    }
    // Coordinates are relative to the actor's parent, which is the scrolled form table only for
    // direct children such as the two fields.
    pane.scrollTo(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
  }

  @Override
  public void update(FirstScreenFlow screenFlow, long nowMs) {
    this.flow = screenFlow;
    // Also apply a prefill that arrived while this page is already showing.
    applyPrefill(screenFlow);

    // Inline message: error wins over hint.
    String errorText = screenFlow.loginError();
    String hintText = screenFlow.loginHint();
    // Compares by reference, not equals(), so a new String with the same text also redraws the
    // row; messageShown forces the first pass after shown() resets it.
    if (errorText != shownError || hintText != shownHintText || !messageShown) {
      messageShown = true;
      shownError = errorText;
      shownHintText = hintText;
      // When both are set only the error is drawn; a null text collapses the row to zero top
      // padding.
      String text = errorText != null ? errorText : hintText;
      boolean error = errorText != null;
      message.setTextColor(error ? Palette.ERROR : Palette.MUTED);
      message.setText(text == null ? "" : text);
      alertIcon.setVisible(error);
      // The alert cell shrinks to 0×0 with no right pad when there is no error, so the hint text
      // starts flush left.
      alertCell
          .size(error ? 18f : 0f, error ? 18f : 0f)
          .padRight(error ? 10f : 0f);
      messageCell.padTop(text == null ? 0f : dims.g(14));
      // Cell size and padding changes only take effect after the table hierarchy is laid out
      // again.
      rootTable.invalidateHierarchy();
    }

    // Submit label doubles as the in-progress state; the button is disabled
    // while busy.
    boolean busy = screenFlow.busy();
    // Only flips on a change in busy, so setText and setEnabled are not called every frame.
    if (busy != shownBusy) {
      shownBusy = busy;
      submit.setText(busy ? "\u0110ang v\u00e0o game\u2026" : "V\u00e0o game");
      submit.setEnabled(!busy);
    }
  }

  // ---- Session continuity ----

  /** [username, password, remember] as currently typed. */
  public String[] typed() {
    return new String[] {user.text(), pass.text(), remember.isChecked() ? "1" : "0"};
  }

  /** Restores what an earlier visit left in the boxes. */
  public void restore(String[] typed) {
    // Expects the three-element array produced by typed(); shorter or null input leaves the boxes
    // untouched.
    if (typed == null || typed.length < 3) {
      return;
    }
    user.setText(typed[0]);
    pass.setText(typed[1]);
    remember.setChecked("1".equals(typed[2]));
  }

  /**
   * Applies a one-shot prefilled username to the live page and moves focus so
   * the user only types the password. No-op when there is nothing pending.
   */
  private void applyPrefill(FirstScreenFlow screenFlow) {
    // consumePrefill() is one-shot, so the same prefill is not reapplied on later update() calls.
    if (!screenFlow.consumePrefill()) {
      return;
    }
    user.setText(screenFlow.prefillUser());
    pass.setText("");
    // Jumps to the password only when the flow asks for it and the prefilled name is non-empty;
    // otherwise the user still has a name to type.
    requested =
        screenFlow.focusPasswordFirst() && !screenFlow.prefillUser().isEmpty() ? pass : user;
  }

  private void submit() {
    flow.submitLogin(user.text(), pass.text(), remember.isChecked());
  }

  private void build() {
    rootTable.pad(28f, 36f, 28f, 36f);

    // Header: borderless "Quay lại".
    FlatButton back =
        kit.link(
            "Quay l\u1ea1i",
            Palette.MUTED,
            Icon.CHEVRON_LEFT,
            null,
            18f,
            44f,
            () -> flow.back());
    // The negative left pad pulls the borderless link's hit area out past the table padding so its
    // text lines up with the form edge.
    rootTable
        .add(back)
        .size(back.getWidth(), 44f)
        .left()
        .padLeft(-12f)
        .row();

    Table form = new Table();
    form.pad(SCROLL_PAD);

    form.add(kit.left("\u0110\u0103ng nh\u1eadp", UiFonts.Face.BE_VIETNAM_BOLD, 32f, Palette.TEXT))
        .left()
        .height(38)
        .row();
    form.add(
            kit.left(
                "D\u00f9ng t\u00ean v\u00e0 m\u1eadt kh\u1ea9u t\u00e0i kho\u1ea3n game.",
                UiFonts.Face.BE_VIETNAM_REGULAR,
                17f,
                Palette.MUTED))
        .left()
        .height(24)
        .padTop(dims.g(8))
        .row();

    // Enter in the username box moves focus to the password; the request is handed out on the next
    // consumeFocusRequest().
    user = FieldItem.username(theme, () -> focusNow(pass), () -> flow.loginEdited());
    pass = FieldItem.password(theme, this::submit, () -> flow.loginEdited());

    form
        .add(kit.left("T\u00ean t\u00e0i kho\u1ea3n", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT))
        .left()
        .height(22)
        .padTop(dims.g(22))
        .row();
    form.add(user.field()).width(FORM_W).height(FieldItem.height()).padTop(dims.g(8)).row();

    form
        .add(kit.left("M\u1eadt kh\u1ea9u", UiFonts.Face.BE_VIETNAM_MEDIUM, 15f, Palette.SOFT))
        .left()
        .height(22)
        .padTop(dims.g(14))
        .row();
    form.add(pass.field()).width(FORM_W).height(FieldItem.height()).padTop(dims.g(8)).row();

    // Inline message row (alert icon + text), hidden when there is nothing.
    message = ParagraphBox.left(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.ERROR, MESSAGE_W);
    alertIcon = new Image(theme.icon(Icon.ALERT, 18f));
    alertIcon.setColor(Palette.ERROR);
    alertIcon.setVisible(false);
    Table messageRow = new Table();
    alertCell = messageRow.add(alertIcon).size(0f, 0f).top().padTop(2);
    messageRow.add(message).left().top();
    messageCell = form.add(messageRow).left().padTop(0);
    messageCell.row();

    remember =
        new CheckRow(
            theme,
            "Ghi nh\u1edb \u0111\u0103ng nh\u1eadp",
            kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f),
            true,
            190f,
            44f);
    FlatButton forgot =
        kit.amberLink(
            "Qu\u00ean m\u1eadt kh\u1ea9u?", 44f, () -> flow.forgotPassword());
    Table options = new Table();
    options.add(remember).size(190f, 44f);
    options.add().expandX();
    // The negative right pad lets the link's text sit flush with the form's right edge while
    // keeping a 44px touch height.
    options.add(forgot).size(forgot.getWidth(), 44f).padRight(-12f);
    form.add(options).width(FORM_W).padTop(dims.g(22)).row();

    submit = kit.primary("V\u00e0o game", null, FORM_W, 54f, this::submit);
    form.add(submit).size(FORM_W, 54f).padTop(dims.g(22)).row();

    FlatButton create = kit.amberLink("T\u1ea1o tr\u00ean web", 44f, flow::createAccount);
    Label ask =
        kit.left(
            "Ch\u01b0a c\u00f3 t\u00e0i kho\u1ea3n? ",
            UiFonts.Face.BE_VIETNAM_REGULAR,
            15f,
            Palette.MUTED);
    // The label is given its measured text width so the trailing link sits right after it; the -12
    // pad on the link offsets its own inset.
    float askW =
        kit.width(
            kit.font(UiFonts.Face.BE_VIETNAM_REGULAR, 15f), "Ch\u01b0a c\u00f3 t\u00e0i kho\u1ea3n? ");
    Table tail = new Table();
    tail.add(ask).width(askW).height(22).padLeft(12);
    tail.add(create).size(create.getWidth(), 44f).padLeft(-12f);
    form.add(tail).padTop(dims.g(22)).row();

    // Scroll vertically in case the form overflows.
    pane = new ScrollPane(form, new ScrollPane.ScrollPaneStyle());
    // Horizontal scrolling off, vertical on.
    pane.setScrollingDisabled(true, false);
    pane.setOverscroll(false, false);
    pane.setFadeScrollBars(false);
    pane.setScrollbarsVisible(false);
    // The pane is FORM_W plus SCROLL_PAD on each side, e.g. 400 + 6·2 = 412, so the padded form
    // never scrolls sideways.
    rootTable.add(pane).expand().center().width(FORM_W + SCROLL_PAD * 2);

    // Focus order follows the layout top to bottom, as stops() requires.
    stops.add(back);
    stops.add(user);
    stops.add(pass);
    stops.add(remember);
    stops.add(forgot);
    stops.add(submit);
    stops.add(create);
  }

  /** Requests focus on the given item; handed out by the next focus request. */
  private void focusNow(FocusItem item) {
    requested = item;
  }
}
