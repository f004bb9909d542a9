package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.FirstScreenFlow;
import s2.xyz.torravia.ui.first.link.DeviceLinkView;

/**
 * Shown once a device link succeeds: amber check badge, "Đã kết nối với <email>",
 * the username in big bold type, and an indeterminate amber bar while the game
 * starts. Read-only, so it has no focus stops.
 */
public final class LinkedPage implements PageView {

  /** Text column width. */
  private static final float COLUMN_W = 400f;
  /** Progress bar geometry. */
  private static final float BAR_W = 240f;
  private static final float BAR_H = 4f;

  private final Theme theme;
  private final Kit kit;
  private final Dims dims;
  private final boolean reduceMotion;

  private final Table rootTable = new Table();

  private Label who;
  private Label account;

  private boolean shownHint;
  private String shownEmail;
  private boolean whoShown;
  private String shownAccount = "\u0000";

  public LinkedPage(Theme theme, Dims dims, boolean reduceMotion) {
    this.theme = theme;
    this.kit = new Kit(theme);
    this.dims = dims;
    this.reduceMotion = reduceMotion;
    build();
  }

  @Override
  public Actor root() {
    return rootTable;
  }

  @Override
  public List<? extends FocusItem> stops() {
    return Collections.emptyList();
  }

  @Override
  public boolean consumeStopsChanged() {
    return false;
  }

  @Override
  public FocusItem consumeFocusRequest() {
    return null;
  }

  @Override
  public void activateMain() {}

  @Override
  public void escape() {}

  @Override
  public void update(FirstScreenFlow flow, long nowMs) {
    DeviceLinkView link = flow.link();
    String email = link.email;
    if (!whoShown || (email == null ? shownEmail != null : !email.equals(shownEmail))) {
      whoShown = true;
      shownEmail = email;
      who.setText(
          email == null || email.isEmpty()
              ? "\u0110\u00e3 k\u1ebft n\u1ed1i" // "Đã kết nối"
              : "\u0110\u00e3 k\u1ebft n\u1ed1i v\u1edbi " + email); // "Đã kết nối với …"
    }

    // The hint asks the user to come back when the app needs the foreground.
    boolean needs = flow.needsForeground();
    if (needs != shownHint) {
      shownHint = needs;
      hint.setText(
          needs
              ? "Quay l\u1ea1i NSO Classic \u0111\u1ec3 v\u00e0o game" // "Quay lại NSO Classic để vào game"
              : "\u0110ang v\u00e0o game\u2026"); // "Đang vào game…"
    }

    String name = link.username == null ? "" : link.username;
    if (!name.equals(shownAccount)) {
      shownAccount = name;
      account.setText(name);
    }
  }

  private void build() {
    Table col = new Table();
    col.add(new Badge()).size(72).row();

    who =
        kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED);
    col.add(who).height(24).minWidth(COLUMN_W).padTop(dims.g(24)).row();

    account =
        kit.centered("", UiFonts.Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
    col.add(account).height(43).minWidth(COLUMN_W).padTop(dims.g(8)).row();

    col.add(new Bar()).size(BAR_W, BAR_H).padTop(dims.g(24)).row();

    hint =
        kit.centered(
            "\u0110ang v\u00e0o game\u2026", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED);
    col.add(hint).height(22).minWidth(COLUMN_W).padTop(dims.g(24));

    rootTable.add(col).expand().center();
  }

  private Label hint;

  // ---- The amber check badge ----

  /** Amber disc with the ink check. */
  private final class Badge extends Widget {
    @Override
    public void draw(Batch batch, float parentAlpha) {
      float a = parentAlpha * getColor().a;
      batch.setColor(1f, 1f, 1f, a);
      theme.fill(Palette.AMBER, 36f).draw(batch, getX(), getY(), getWidth(), getHeight());
      batch.setColor(Palette.INK.r, Palette.INK.g, Palette.INK.b, a);
      float size = 34f;
      float ix = getX() + (getWidth() - size) / 2f;
      float iy = getY() + (getHeight() - size) / 2f;
      batch.draw(theme.icon(Icon.CHECK, size), ix, iy, size, size);
      batch.setColor(1f, 1f, 1f, 1f);
    }
  }

  // ---- The indeterminate amber bar ----

  /** Track with a 40%-wide amber segment sliding across on a 1.6s loop. */
  private final class Bar extends Widget {
    @Override
    public void draw(Batch batch, float parentAlpha) {
      float a = parentAlpha * getColor().a;
      float h = getHeight();
      float w = getWidth();
      batch.setColor(1f, 1f, 1f, a);
      theme.fill(Palette.GLASS, h / 2f).draw(batch, getX(), getY(), w, h);

      float start;
      float end;
      if (reduceMotion) {
        // Static: a 62% segment from the left edge, no motion.
        start = 0.0f;
        end = 0.62f;
      } else {
        // Segment enters from the left edge and exits at the right (-40% -> 100%).
        float t = (TimeUtils.millis() % 1600) / 1600f;
        float centerFrac = -0.4f + 1.4f * t;
        start = Math.max(0f, centerFrac);
        end = Math.min(1f, centerFrac + 0.4f);
      }
      if (end - start > 0.02f) {
        theme
            .fill(Palette.AMBER, h / 2f)
            .draw(batch, getX() + start * w, getY(), (end - start) * w, h);
      }
      batch.setColor(1f, 1f, 1f, 1f);
    }
  }
}
