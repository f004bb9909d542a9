package s2.xyz.torravia.ui.first.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import s2.xyz.torravia.ui.UiFonts;
import s2.xyz.torravia.ui.first.FirstScreenFlow;
import s2.xyz.torravia.ui.first.FirstScreenKind;
import s2.xyz.torravia.ui.first.FirstScreenState;

/**
 * Trang Home. Hai kiểu: người mới (logo, Đăng nhập / Tạo tài khoản) và người quay lại
 * ("Chào mừng trở lại", tên tài khoản, máy chủ, nút "Chơi tiếp"). {@code returning} chọn kiểu;
 * trang dựng lại khi kiểu hoặc danh sách máy chủ đổi.
 */
public final class HomePage implements PageView {
    private static final float STATUS_WIDTH = 460f;

    private final Theme theme;
    private final Kit kit;
    private final Dims dims;
    private final Texture logo;
    private final String version;
    private final boolean exitVisible;

    private final Stack root = new Stack();
    private final List<FocusItem> stops = new ArrayList<>();
    private final List<FocusItem> middleStops = new ArrayList<>();
    private boolean stopsChanged;

    private boolean built;
    private boolean builtReturning;
    private FirstScreenFlow flow;

    private FlatButton main;
    private FlatButton loginButton;
    private FlatButton serverButton;
    private FlatButton exitButton;
    private FlatButton retry;
    private Cell<?> retryCell;
    private ParagraphBox status;
    private Label accountLabel;
    private Label serverLine;

    private Actor popupLayer;
    private boolean popupOpen;

    /** Giá trị lần so cuối của refreshStatus và danh sách máy chủ lúc dựng trang. */
    private String lastNotice;
    private boolean lastSplash;
    private boolean lastFailed;
    private int lastDone = -1;
    private int lastTotal = -1;
    private String[] builtServerNames = new String[0];
    private int builtServerIndex = -1;

    /** Trạng thái đã hiển thị, để bỏ qua khi không có gì đổi. */
    private String shownStatus = "\u0000";
    private boolean shownError;
    private boolean shownRetry;
    private String shownAccount = "\u0000";
    private String shownServer = "\u0000";

    public HomePage(Theme theme, Dims dims, Texture logo, String version, boolean exitVisible) {
        this.theme = theme;
        this.kit = new Kit(theme);
        this.dims = dims;
        this.logo = logo;
        this.version = version;
        this.exitVisible = exitVisible;
    }

    @Override
    public Actor root() {
        return root;
    }

    @Override
    public List<? extends FocusItem> stops() {
        return stops;
    }

    @Override
    public boolean consumeStopsChanged() {
        boolean was = stopsChanged;
        stopsChanged = false;
        return was;
    }

    @Override
    public FocusItem consumeFocusRequest() {
        return null;
    }

    @Override
    public void activateMain() {
        if (main != null) main.activate();
    }

    @Override
    public void escape() {
        closePopup();
    }

    @Override
    public void shown(FirstScreenFlow screenFlow) {
        closePopup();
    }

    @Override
    public void update(FirstScreenFlow screenFlow, long nowMs) {
        flow = screenFlow;
        FirstScreenState state = screenFlow.state();
        boolean returning = screenFlow.returning();
        // Chỉ dựng lại khi đổi kiểu trang hoặc danh sách máy chủ; các thay đổi khác cập nhật tại chỗ.
        if (!built || returning != builtReturning || serversChanged(state)) build(screenFlow, returning);

        boolean ready = state.canLogin();
        main.setEnabled(!returning || (ready && !state.dialogWaiting));
        if (loginButton != null) loginButton.setEnabled(ready);
        if (accountLabel != null && !state.savedUser.equals(shownAccount)) {
            shownAccount = state.savedUser;
            accountLabel.setText(shownAccount);
        }
        String serverName = state.serverName();
        if (serverLine != null && !serverName.equals(shownServer)) {
            shownServer = serverName;
            serverLine.setText("Máy chủ " + serverName);
        }
        refreshStatus(screenFlow, state);
    }

    private boolean serversChanged(FirstScreenState state) {
        if (state.serverIndex != builtServerIndex) return true;
        // Sánh tham chiếu trước, rồi mới sánh nội dung.
        return state.serverNames != builtServerNames && !Arrays.equals(state.serverNames, builtServerNames);
    }

    private void refreshStatus(FirstScreenFlow screenFlow, FirstScreenState state) {
        boolean splash = state.kind == FirstScreenKind.SPLASH;
        String notice = screenFlow.notice();
        if (notice == lastNotice && splash == lastSplash && state.installFailed == lastFailed
                && state.installDone == lastDone && state.installTotal == lastTotal) return;
        lastNotice = notice;
        lastSplash = splash;
        lastFailed = state.installFailed;
        lastDone = state.installDone;
        lastTotal = state.installTotal;

        String text;
        boolean error = false;
        boolean showRetry = false;
        // Thông báo (notice) được ưu tiên hơn trạng thái cài tài nguyên.
        if (notice != null) {
            text = notice;
            error = true;
        } else if (splash && state.installFailed) {
            text = "Không cài được tài nguyên";
            error = true;
            showRetry = true;
        } else if (splash) {
            text = state.installTotal > 0
                    ? "Đang cài tài nguyên " + state.installDone + "/" + state.installTotal : "Đang khởi động…";
        } else {
            text = "";
        }
        if (text.equals(shownStatus) && error == shownError && showRetry == shownRetry) return;
        boolean retryFlipped = showRetry != shownRetry;
        shownStatus = text;
        shownError = error;
        shownRetry = showRetry;

        status.setTextColor(error ? Palette.ERROR : Palette.MUTED);
        status.setText(text);
        retry.setVisible(showRetry);
        retryCell.height(showRetry ? 44f : 0f);
        root.invalidateHierarchy();
        if (retryFlipped) rebuildStops();
    }

    private void build(FirstScreenFlow screenFlow, boolean returning) {
        built = true;
        builtReturning = returning;
        root.clearChildren();
        shownStatus = "\u0000";
        shownAccount = "\u0000";
        shownServer = "\u0000";
        shownRetry = false;
        lastDone = -1;
        builtServerNames = screenFlow.state().serverNames;
        builtServerIndex = screenFlow.state().serverIndex;
        middleStops.clear();
        loginButton = null;
        accountLabel = null;
        serverLine = null;

        Table page = new Table();
        page.pad(28f, 36f, 28f, 36f);
        page.add(returning ? centerReturning(screenFlow) : centerNew(screenFlow)).expand().center().row();
        page.add(footer(screenFlow)).fillX().height(44f);
        root.add(page);

        // Popup: lớp phủ bắt click bên ngoài để đóng + danh sách neo góc dưới trái.
        // Thêm sẵn vào root ở trạng thái ẩn.
        popupLayer = popup(screenFlow);
        popupLayer.setVisible(false);
        popupOpen = false;
        root.add(popupLayer);

        rebuildStops();
    }

    // Người mới. Nút chính là Đăng nhập hay Tạo tài khoản tuỳ loginIsMain().
    private Table centerNew(FirstScreenFlow screenFlow) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoNew).row();

        c.add(kit.centered("NSO Classic", UiFonts.Face.BE_VIETNAM_BOLD, 34f, Palette.TEXT)).height(41f)
                .padTop(dims.g(18f)).row();
        c.add(kit.centered("Ninja School Online · bản cổ điển", UiFonts.Face.BE_VIETNAM_REGULAR, 17f,
                Palette.MUTED)).height(24f).padTop(dims.g(6f)).row();

        FlatButton login;
        FlatButton second;
        if (screenFlow.loginIsMain()) {
            login = kit.primary("Đăng nhập", null, 400f, 54f, screenFlow::openLogin);
            second = kit.glass("Tạo tài khoản", Icon.EXTERNAL, 400f, 54f, screenFlow::createAccount);
            main = login;
        } else {
            main = kit.primary("Tạo tài khoản", Icon.EXTERNAL, 400f, 54f, screenFlow::createAccount);
            login = kit.glass("Đăng nhập", 400f, 54f, screenFlow::openLogin);
            second = login;
        }
        c.add(main).size(400f, 54f).padTop(dims.g(44f)).row();
        c.add(second).size(400f, 54f).padTop(dims.g(12f)).row();
        middleStops.add(main);
        middleStops.add(second);
        loginButton = login;

        ParagraphBox note = ParagraphBox.centered(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, 400f);
        note.setText("Tài khoản được tạo trên portal.example, rồi đăng nhập tại đây.");
        c.add(note).padTop(dims.g(18f)).row();

        addStatus(c);
        return c;
    }

    private Table centerReturning(FirstScreenFlow screenFlow) {
        Table c = new Table();
        c.add(logoImage()).size(dims.logoBack).row();
        c.add(kit.centered("Chào mừng trở lại", UiFonts.Face.BE_VIETNAM_REGULAR, 17f, Palette.MUTED))
                .height(24f).padTop(dims.g(22f)).row();

        accountLabel = kit.centered("", UiFonts.Face.BE_VIETNAM_BOLD, 36f, Palette.TEXT);
        c.add(accountLabel).height(43f).minWidth(400f).padTop(dims.g(6f)).row();
        serverLine = kit.centered("", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.FAINT);
        c.add(serverLine).height(22f).minWidth(400f).padTop(dims.g(6f)).row();

        main = kit.primary("Chơi tiếp", null, 400f, 54f, screenFlow::playOn);
        c.add(main).size(400f, 54f).padTop(dims.g(40f)).row();
        middleStops.add(main);

        FlatButton change = kit.link("Đổi tài khoản", Palette.SOFT, null, null, 0f, 44f, screenFlow::openLogin);
        FlatButton another = kit.link("Tạo tài khoản mới", Palette.SOFT, null, null, 0f, 44f, screenFlow::createAccount);
        Table links = new Table();
        links.add(change).size(change.getWidth(), 44f);
        links.add(kit.centered("·", UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.DIVIDER)).width(12f);
        links.add(another).size(another.getWidth(), 44f);
        c.add(links).padTop(dims.g(14f)).row();
        middleStops.add(change);
        middleStops.add(another);

        addStatus(c);
        return c;
    }

    private void addStatus(Table c) {
        status = ParagraphBox.centered(theme, UiFonts.Face.BE_VIETNAM_REGULAR, 15f, Palette.MUTED, STATUS_WIDTH);
        retry = kit.amberLink("Thử lại", 44f, () -> flow.retryInstall());
        retry.setVisible(false);
        Table row = new Table();
        row.add(status).row();
        retryCell = row.add(retry).size(retry.getWidth(), 0f);
        c.add(row).padTop(dims.g(10f)).row();
    }

    private void rebuildStops() {
        stops.clear();
        stops.addAll(middleStops);
        if (retry != null && retry.isVisible()) stops.add(retry);
        stops.add(serverButton);
        if (exitButton != null) stops.add(exitButton);
        stopsChanged = true;
    }

    private Image logoImage() {
        Image img = new Image(logo);
        img.setScaling(Scaling.fit);
        return img;
    }

    // Popup chọn máy chủ: Stack gồm lớp catcher đóng popup khi click bên ngoài
    // và lớp danh sách neo góc dưới trái.
    private Actor popup(FirstScreenFlow screenFlow) {
        Table catcher = new Table();
        Actor hit = new Actor();
        hit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                closePopup();
            }
        });
        catcher.add(hit).expand().fill();

        Table list = new Table();
        String[] names = screenFlow.state().serverNames;
        String[] shown = names.length == 0 ? new String[] {"NSO Classic"} : names;
        for (int i = 0; i < shown.length; i++) {
            int index = i;
            boolean current = i == screenFlow.state().serverIndex;
            FlatButton item = new FlatButton(theme, FlatButton.Style.LINK, shown[i],
                    kit.font(UiFonts.Face.BE_VIETNAM_MEDIUM, 15f), current ? Palette.AMBER : Palette.TEXT,
                    10f, current ? Icon.CHECK : null, null, 16f, 240f, 40f, () -> {
                flow.selectServer(index);
                closePopup();
            });
            list.add(item).size(240f, 40f).row();
        }
        list.pad(6f).setBackground(theme.fill(Palette.GLASS_HOVER, 14f));

        Table placed = new Table();
        placed.setTouchable(Touchable.childrenOnly);
        placed.bottom().left();
        placed.add(list).padLeft(24f).padBottom(76f);

        Stack layer = new Stack();
        layer.add(catcher);
        layer.add(placed);
        return layer;
    }

    private void togglePopup() {
        if (popupOpen) closePopup();
        else if (popupLayer != null) {
            popupOpen = true;
            popupLayer.setVisible(true);
        }
    }

    private void closePopup() {
        popupOpen = false;
        if (popupLayer != null) popupLayer.setVisible(false);
    }

    private Table footer(FirstScreenFlow screenFlow) {
        Table footer = new Table();

        String name = screenFlow.state().serverName();
        String label = "Máy chủ " + (name.isEmpty() ? "NSO Classic" : name);
        serverButton = kit.link(label, Palette.MUTED, Icon.SERVER, Icon.CHEVRON_DOWN, 16f, 44f, this::togglePopup);
        footer.add(serverButton).size(serverButton.getWidth(), 44f).left().padLeft(-12f);

        exitButton = null;
        if (exitVisible) {
            exitButton = kit.link("Thoát", Palette.MUTED, null, null, 0f, 44f, screenFlow::exitApp);
            footer.add(exitButton).size(exitButton.getWidth(), 44f).padLeft(4f);
        }

        footer.add().expandX();
        if (version != null && !version.isEmpty())
            footer.add(kit.left("v" + version, UiFonts.Face.BE_VIETNAM_REGULAR, 14f, Palette.FAINT)).right();
        return footer;
    }
}
