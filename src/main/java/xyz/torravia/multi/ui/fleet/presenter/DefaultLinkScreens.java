/*
 * Builds the view models for the accounts list, the onboarding checklist, the device-link dialog
 * and the config-conflict dialog from a LinkScreensData source, and turns user actions into calls
 * on that source, on the host actions or on navigation. version() folds data.version() together
 * with a link signal into one counter. That signal mixes a local change counter, the published
 * link state, the live session state and the clock. Each model getter rebuilds only after that
 * counter moves, then compares a text key of the new model with the last key, so identical content
 * keeps the previous instance and revision. Link-session callbacks publish immutable LinkState
 * snapshots that are guarded by a generation number.
 */
package xyz.torravia.multi.ui.fleet.presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.LongSupplier;

import xyz.torravia.multi.control.LoginState;
import xyz.torravia.multi.fleet.FleetConfigCodec;
import xyz.torravia.multi.fleet.FleetConfigFormatException;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.PoolSlot;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.link.ConfigConflict;
import xyz.torravia.multi.link.ConfigSnapshot;
import xyz.torravia.multi.link.DeviceAccountStatus;
import xyz.torravia.multi.link.DeviceAccountsStatus;
import xyz.torravia.multi.link.DeviceLinkClient;
import xyz.torravia.multi.link.FleetStatus;
import xyz.torravia.multi.link.LinkException;
import xyz.torravia.multi.link.WebUserStatus;
import xyz.torravia.multi.ui.fleet.model.AccountAction;
import xyz.torravia.multi.ui.fleet.model.AccountIssue;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.AccountRow;
import xyz.torravia.multi.ui.fleet.model.AccountsModel;
import xyz.torravia.multi.ui.fleet.model.ConfigConflictModel;
import xyz.torravia.multi.ui.fleet.model.FilterChip;
import xyz.torravia.multi.ui.fleet.model.FleetTone;
import xyz.torravia.multi.ui.fleet.model.Kpi;
import xyz.torravia.multi.ui.fleet.model.LinkAccountRow;
import xyz.torravia.multi.ui.fleet.model.LinkSessionModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingAction;
import xyz.torravia.multi.ui.fleet.model.OnboardingModel;
import xyz.torravia.multi.ui.fleet.model.OnboardingStep;
import xyz.torravia.multi.ui.fleet.model.PoolLoginAction;
import xyz.torravia.multi.ui.fleet.model.PoolLoginRow;

/** Revision-aware presenter for Accounts/Onboarding/Link. */
public final class DefaultLinkScreens implements LinkScreens {
  /**
   * Source of topology, account statuses, login states, config and web data, and the sink for
   * login, logout, stop, forget and link requests.
   */
  private final LinkScreensData data;
  private final LinkHostActions hostActions;
  private final LinkNavigationRequests navigation;
  /**
   * Millisecond clock used for the link countdown, the slot-expiry checks and the once-per-second
   * invalidation in linkSignal.
   */
  private final LongSupplier clock;
  private final String deviceLabel;
  /**
   * Last data.version() seen by version(). Long.MIN_VALUE makes a first call whose source value
   * differs from it bump currentVersion from 1 to 2.
   */
  private long observedSource = Long.MIN_VALUE;
  /**
   * Last linkSignal() value seen by version(), compared together with observedSource.
   */
  private long observedLink = Long.MIN_VALUE;
  /**
   * Counter handed to callers as the presenter version. It only grows, by at most one per
   * version() call.
   */
  private long currentVersion = 1L;
  /**
   * Bumped by changed() after every local action, and folded into linkSignal so that version()
   * notices the action.
   */
  private long localVersion;
  /**
   * Presenter version at which accounts() last checked its inputs. accountsStatus holds the status
   * object seen then, so a new object at the same version still forces a rebuild.
   */
  private long accountsInput = Long.MIN_VALUE;
  private DeviceAccountsStatus accountsStatus;
  /**
   * Presenter versions at which onboarding(), link() and conflict() last rebuilt, letting each
   * skip work while the version is unchanged.
   */
  private long onboardingInput = Long.MIN_VALUE;
  private long linkInput = Long.MIN_VALUE;
  private long conflictInput = Long.MIN_VALUE;
  /**
   * Models last returned by each getter. accounts() prefers its own cache, and the others prefer
   * the caller's previous model.
   */
  private AccountsModel cachedAccounts;
  private OnboardingModel cachedOnboarding;
  private LinkSessionModel cachedLink;
  private ConfigConflictModel cachedConflict;
  /**
   * Text keys of the cached models, used to detect whether a rebuilt model differs in visible
   * content.
   */
  private String accountsKey;
  private String onboardingKey;
  private String linkKey;
  private String conflictKey;
  /**
   * Current link session, or null before the first start and after a failed start. closeLinkDialog
   * keeps the reference so the dialog can be reopened.
   */
  private DeviceLinkClient.Session session;
  /**
   * Raised by clearLinkState. Each listener captures the value at creation, and callbacks carrying
   * an older value are ignored.
   */
  private volatile long sessionGeneration;
  /**
   * Replaced as a whole by callbacks that may run on another thread. Readers copy it into a local
   * first so every field comes from one snapshot.
   */
  private volatile LinkState linkState = LinkState.EMPTY;
  /**
   * buildLink returns null while this is false, which is how the link dialog is hidden.
   */
  private boolean dialogOpen;
  private boolean fillPools = true;
  /**
   * Either a chip id, one of the aliases accepted by isFilterSelected, "no-slot", or a "search:"
   * prefix followed by a query.
   */
  private String selectedFilterId = "all";
  /**
   * Zero-based page of the filtered account rows. buildAccounts clamps it to the real page range
   * and writes it back.
   */
  private int accountsPage;

  /**
   * Wraps the control plane in LinkControlPlaneState and uses System.currentTimeMillis as the
   * clock.
   */
  public DefaultLinkScreens(
      FleetControlPlane control,
      LinkHostActions hostActions,
      LinkNavigationRequests navigation,
      String deviceLabel) {
    this(
        new LinkControlPlaneState(control),
        hostActions,
        navigation,
        deviceLabel,
        System::currentTimeMillis);
  }

  /**
   * Package-private constructor for injecting the data source and the clock. It throws
   * IllegalArgumentException when any collaborator except deviceLabel is null.
   */
  DefaultLinkScreens(
      LinkScreensData data,
      LinkHostActions hostActions,
      LinkNavigationRequests navigation,
      String deviceLabel,
      LongSupplier clock) {
    if (data == null || hostActions == null || navigation == null || clock == null) {
      throw new IllegalArgumentException("presenter collaborators are required");
    }
    this.data = data;
    this.hostActions = hostActions;
    this.navigation = navigation;
    // A null or blank label falls back to a fixed default. Any other label is stored trimmed.
    this.deviceLabel =
        deviceLabel == null || deviceLabel.trim().isEmpty() ? "Máy này" : deviceLabel.trim();
    this.clock = clock;
  }

  public boolean isFillPools() {
    return fillPools;
  }

  public boolean linkFillPools() {
    return fillPools;
  }

  /**
   * Null or empty maps to "all". The page resets to 0 only when the filter really changes, so
   * reselecting the current filter keeps the page.
   */
  public void selectFilter(String filterId) {
    String normalized = filterId == null || filterId.isEmpty() ? "all" : filterId;
    if (!normalized.equals(selectedFilterId)) {
      selectedFilterId = normalized;
      accountsPage = 0;
      changed();
    }
  }

  @Override
  public void selectAccountsFilter(String filterId) {
    selectFilter(filterId);
  }

  @Override
  public void pageAccounts(int direction) {
    if (direction == 0) return;
    // Only the sign of direction counts, so -5 still moves back one page. The lower bound is
    // enforced here, while the upper bound is applied by the next buildAccounts.
    int next = Math.max(0, accountsPage + (direction < 0 ? -1 : 1));
    if (next != accountsPage) {
      accountsPage = next;
      changed();
    }
  }

  @Override
  public void accountLogin(String accountId, AccountLoginAction action) {
    if (accountId == null || accountId.isEmpty() || action == null) return;
    switch (action) {
      case LOGIN:
      case RELOGIN:
        data.loginPersistedAccounts(new String[] {accountId});
        changed();
        break;
      case LOGOUT:
        data.logoutAccount(accountId);
        changed();
        break;
      case STOP:
        data.stopAccount(accountId);
        changed();
        break;
      default:
        break;
    }
  }

  @Override
  public long version() {
    // Any change in the data version or the link signal raises currentVersion by exactly one,
    // however many inputs moved.
    long source = data.version();
    long link = linkSignal();
    if (source != observedSource || link != observedLink) {
      observedSource = source;
      observedLink = link;
      currentVersion++;
    }
    return currentVersion;
  }

  @Override
  public AccountsModel accounts(AccountsModel previous) {
    // The cache takes precedence over the caller's model, so revisions keep counting from this
    // presenter's own last result.
    AccountsModel canonical = cachedAccounts != null ? cachedAccounts : previous;
    long input = version();
    DeviceAccountsStatus status = data.accounts();
    // Unchanged version and the same status object mean nothing visible can differ, so the model
    // is returned without building.
    if (canonical != null && input == accountsInput && status == accountsStatus) return canonical;
    // Builds once with revision 0 only to derive the key, which leaves out the revision. When
    // content changed, it builds again with the real revision. Each build also clamps
    // accountsPage.
    AccountsModel raw = buildAccounts(0L);
    String key = accountsKey(raw);
    accountsInput = input;
    accountsStatus = status;
    if (canonical != null && key.equals(accountsKey)) return canonical;
    // Revision continues from the kept model: a model at revision 4 is followed by 5, and the
    // first model gets 1.
    long revision = canonical == null ? 1L : canonical.revision + 1L;
    cachedAccounts = buildAccounts(revision);
    accountsKey = key;
    return cachedAccounts;
  }

  @Override
  public OnboardingModel onboarding(OnboardingModel previous) {
    // A null previous always rebuilds. Otherwise the version check reuses the caller's model while
    // nothing changed.
    long input = version();
    if (previous != null && input == onboardingInput) return previous;
    OnboardingModel raw = buildOnboarding(0L);
    String key = onboardingKey(raw);
    onboardingInput = input;
    // Equal content keeps the caller's instance and revision, and records it as the cache.
    if (previous != null && key.equals(onboardingKey)) {
      cachedOnboarding = previous;
      return previous;
    }
    long revision = previous == null ? 1L : previous.revision + 1L;
    cachedOnboarding = buildOnboarding(revision);
    onboardingKey = key;
    return cachedOnboarding;
  }

  @Override
  public LinkSessionModel link(LinkSessionModel previous) {
    // buildLink yields null while the dialog is closed, so the key is null too and sameText
    // compares that null against the stored key.
    long input = version();
    if (previous != null && input == linkInput) return previous;
    LinkSessionModel raw = buildLink();
    String key = raw == null ? null : linkKey(raw);
    linkInput = input;
    // Closing the dialog changes the key from text to null, so null is returned and stored as the
    // cache.
    if (previous != null && sameText(key, linkKey)) {
      cachedLink = previous;
      return previous;
    }
    cachedLink = raw;
    linkKey = key;
    return raw;
  }

  @Override
  public ConfigConflictModel conflict(ConfigConflictModel previous) {
    long input = version();
    // Follows the same pattern as link(): no conflict gives a null model with a null key.
    if (previous != null && input == conflictInput) return previous;
    ConfigConflictModel raw = buildConflict();
    String key = raw == null ? null : conflictKey(raw);
    conflictInput = input;
    if (previous != null && sameText(key, conflictKey)) {
      cachedConflict = previous;
      return previous;
    }
    cachedConflict = raw;
    conflictKey = key;
    return raw;
  }

  @Override
  public int accountIssueCount() {
    // Goes through accounts() so it shares its caching. It counts every issue, regardless of the
    // selected filter or page.
    AccountsModel visible = accounts(cachedAccounts);
    return visible.issues.size();
  }

  @Override
  public List<String> heldAccounts() {
    // Lists pool seats in topology order first, then accounts known only from statuses, each once.
    // The list is freshly built for this call.
    return Collections.unmodifiableList(knownAccounts(data.topology(), statuses(data.accounts())));
  }

  @Override
  public void accountsOpened() {
    data.accountsOpened();
    changed();
  }

  @Override
  public void loginAll() {
    // Sends only accounts that pass hasActiveUnexpiredLink, de-duplicated, in one login request.
    data.loginPersistedAccounts(strings(loginEligibleAccounts(data.accounts())));
    changed();
  }

  @Override
  public void poolLogin(String poolId, PoolLoginAction action) {
    if (poolId == null || action == null) return;
    FleetPool pool = data.topology().pool(poolId);
    if (pool == null) return;
    if (action == PoolLoginAction.LOGIN) {
      List<String> accounts = new ArrayList<String>();
      for (PoolSlot seat : pool.slots()) accounts.add(seat.accountId());
      data.loginPersistedAccounts(strings(accounts));
    } else {
      for (PoolSlot seat : pool.slots()) {
        if (action == PoolLoginAction.LOGOUT) {
          data.logoutAccount(seat.accountId());
        } else {
          data.stopAccount(seat.accountId());
        }
      }
    }
    changed();
  }

  @Override
  public void accountAction(String accountId, AccountAction action) {
    if (accountId == null || accountId.isEmpty() || action == null) return;
    switch (action) {
      case RELINK:
        startBatchLink();
        break;
      case ASSIGN_SLOT_ON_WEB:
        openSlotsOnWeb();
        break;
      case FORGET:
        data.forgetAccount(accountId);
        changed();
        break;
      default:
        break;
    }
  }

  @Override
  public void openSlotsOnWeb() {
    hostActions.openUrl(data.webBase() + "/slots");
  }

  @Override
  public void openLinkOnThisDevice() {
    // With the dialog open it opens the model's URL, which is the confirm URL once a code exists.
    // Otherwise it opens the start page.
    LinkSessionModel visible = link(cachedLink);
    if (visible != null) {
      hostActions.openUrl(visible.url);
    } else {
      hostActions.openUrl(data.webBase() + "/bat-dau");
    }
  }

  @Override
  public void openLinkAccountsOnWeb() {
    hostActions.openUrl(data.webBase() + "/tai-khoan");
  }

  @Override
  public void openLinkHistory() {
    hostActions.openUrl(data.webBase() + "/slots");
  }

  @Override
  public void startBatchLink() {
    if (session != null && isOpen(session.state())) {
      dialogOpen = true;
      changed();
      return;
    }
    // Raising the generation here means callbacks from any earlier session no longer reach
    // linkState.
    clearLinkState();
    dialogOpen = true;
    // Captured once so every callback of this listener carries the generation of the session it
    // belongs to.
    final long generation = sessionGeneration;
    try {
      session =
          data.startLink(
              deviceLabel,
              new DeviceLinkClient.Listener() {
                @Override
                public void onCode(DeviceLinkClient.Code received) {
                  // Each callback derives from the current snapshot and publishes through
                  // publishLinkState, whose next() bumps the snapshot version.
                  publishLinkState(generation, linkState.withCode(received));
                }

                @Override
                public void onConfirmed(DeviceLinkClient.Confirmation received) {
                  publishLinkState(generation, linkState.withConfirmation(received));
                }

                @Override
                public void onAcked() {
                  // Republishes unchanged content only so the snapshot version, and with it the
                  // link signal, moves.
                  publishLinkState(generation, linkState);
                }

                @Override
                public void onEnded(DeviceLinkClient.State state, LinkException failure) {
                  // A failure replaces the exception with a fixed message, while a clean end
                  // leaves failure null.
                  publishLinkState(
                      generation,
                      linkState.withEnd(
                          state, failure == null ? null : "Không thể hoàn tất liên kết"));
                }
              });
    } catch (LinkException ignored) {
      // Written directly, without the generation check or next(). session stays null from
      // clearLinkState, so buildLink reads FAILED from the snapshot's ended field.
      linkState =
          linkState.withEnd(DeviceLinkClient.State.FAILED, "Liên kết chưa sẵn sàng");
    }
    changed();
  }

  @Override
  public void cancelBatchLink() {
    closeLinkDialog(false);
  }

  @Override
  public void closeLinkDialog(boolean keepRunning) {
    // Cancels unless the caller keeps it running or the session is already CONFIRMED. The session
    // reference survives, so startBatchLink can reopen a still-open session.
    if (!keepRunning && session != null && session.state() != DeviceLinkClient.State.CONFIRMED) {
      session.cancel();
    }
    dialogOpen = false;
    changed();
  }

  @Override
  public void copyLinkUrl() {
    LinkSessionModel visible = link(cachedLink);
    // Copies nothing while the dialog is closed, because link() then returns null.
    if (visible != null) hostActions.copyText(visible.url);
  }

  @Override
  public void setLinkFillPools(boolean fillPools) {
    if (this.fillPools != fillPools) {
      this.fillPools = fillPools;
      changed();
    }
  }

  @Override
  public void onboardingAction(OnboardingAction action) {
    if (action == null) return;
    switch (action) {
      case CONNECT_WEB:
        startBatchLink();
        break;
      case OPEN_WEB_ACCOUNTS:
        openLinkAccountsOnWeb();
        break;
      case OPEN_WEB_SLOTS:
        openSlotsOnWeb();
        break;
      case LINK_ACCOUNTS:
        startBatchLink();
        break;
      case OPEN_ROSTER:
        navigation.openRoster();
        break;
      default:
        break;
    }
  }

  @Override
  public void resolveConfigConflict(boolean keepMine) {
    data.resolveConflict(keepMine);
    changed();
  }

  /**
   * Gathers the topology, statuses and login states into KPIs, filter chips, issues, one page of
   * rows, pool rows and web-account text. buildAccounts reads data afresh on each call, so the key
   * build and the real build in accounts() can see different data.
   */
  private AccountsModel buildAccounts(long revision) {
    TopologySnapshot topology = data.topology();
    DeviceAccountsStatus status = data.accounts();
    Map<String, DeviceAccountStatus> statuses = statuses(status);
    List<String> accounts = knownAccounts(topology, statuses);
    // Issues are computed once per account, then listed in knownAccounts order so the issue list
    // follows pool order.
    Map<String, AccountIssue> issuesByAccount = new HashMap<String, AccountIssue>();
    for (String account : accounts) {
      DeviceAccountStatus state = statuses.get(account);
      AccountIssue issue = issueFor(account, state, topology, status);
      if (issue != null) issuesByAccount.put(account, issue);
    }
    List<AccountIssue> issues = new ArrayList<AccountIssue>();
    for (String account : accounts) {
      AccountIssue issue = issuesByAccount.get(account);
      if (issue != null) issues.add(issue);
    }
    int inGame = 0;
    for (String account : accounts) {
      if (data.loginState(account) == LoginState.IN_GAME) inGame++;
    }
    // Pooled accounts are derived as the total minus those not seated in any pool.
    int unpooledCount = unpooled(accounts, topology);
    int pooledCount = Math.max(0, accounts.size() - unpooledCount);
    List<Kpi> kpis = new ArrayList<Kpi>();
    kpis.add(new Kpi("ĐÃ VÀO GAME", inGame + "/" + accounts.size()));
    kpis.add(new Kpi("CẦN XỬ LÝ", Integer.toString(issues.size())));
    List<FilterChip> filters = new ArrayList<FilterChip>();
    filters.add(
        new FilterChip("all", "Tất cả acc", Integer.toString(accounts.size()), isFilterSelected("all")));
    filters.add(
        new FilterChip("pooled", "Theo pool", Integer.toString(pooledCount), isFilterSelected("pooled")));
    filters.add(
        new FilterChip("bench", "Chưa vào pool", Integer.toString(unpooledCount), isFilterSelected("bench")));
    filters.add(
        new FilterChip("online", "Đã vào game", Integer.toString(inGame), isFilterSelected("online")));
    filters.add(
        new FilterChip("issues", "Cần xử lý", Integer.toString(issues.size()), isFilterSelected("issues")));
    List<AccountRow> filteredRows = new ArrayList<AccountRow>();
    for (String account : accounts) {
      if (!matchesAccountFilter(account, topology, statuses.get(account), issuesByAccount.get(account))) continue;
      filteredRows.add(accountRow(account, topology, statuses.get(account), issuesByAccount.get(account)));
    }
    // Pages hold 12 rows. For example, 25 rows give (25+11)/12 = 3 pages and the last page covers
    // indices 24 to 25. Zero rows still give one empty page, "1/1".
    int totalPages = Math.max(1, (filteredRows.size() + 11) / 12);
    int page = accountsPage = Math.max(0, Math.min(accountsPage, totalPages - 1));
    int from = page * 12;
    int to = Math.min(filteredRows.size(), from + 12);
    // Copies the sublist so the model holds no view into filteredRows.
    List<AccountRow> pagedRows =
        from >= to ? Collections.<AccountRow>emptyList() : new ArrayList<AccountRow>(filteredRows.subList(from, to));
    String pageText = (page + 1) + "/" + totalPages;
    // Set only when there are accounts and none has an issue. Otherwise it is null.
    String issuesOkText =
        issues.isEmpty() && !accounts.isEmpty()
            ? "Tất cả " + accounts.size() + "/" + accounts.size() + " acc hợp lệ. Không acc nào bị thu hồi token hay thiếu slot."
            : null;
    List<PoolLoginRow> pools = new ArrayList<PoolLoginRow>();
    for (FleetPool pool : topology.pools()) {
      pools.add(poolRow(pool, topology.groupOfPool(pool.id()), statuses, issuesByAccount));
    }
    // Prefers the device owner's email. The masked fleet email is used only when that is null and
    // both status and fleet status exist.
    String webAccount = data.deviceOwnerEmail();
    if (webAccount == null && status != null && data.fleetStatus() != null) {
      webAccount = data.fleetStatus().emailMasked();
    }
    FleetStatus fleetStatus = data.fleetStatus();
    List<String> webLines = webLines(status, fleetStatus, webAccount);
    String deviceText = deviceText(status);
    // Read from the latest confirmation in the published snapshot, and null until a session has
    // been confirmed.
    String lastLink =
        linkState.confirmation == null
            ? null
            : "Liên kết gần nhất · " + linkState.confirmation.count() + " acc";
    String meta =
        accounts.size()
            + " acc trên máy này"
            + (status == null ? " · đang chờ đồng bộ web" : " · đã đồng bộ với web");
    return new AccountsModel(
        revision,
        accounts.size(),
        meta,
        kpis,
        filters,
        issues,
        issuesOkText,
        pagedRows,
        pageText,
        pools,
        webAccount,
        webLines,
        deviceText,
        lastLink);
  }

  /**
   * Each chip also lights up for its aliases; for example, "f-pool" selects the "pooled" chip. Ids
   * outside the five chips must match exactly.
   */
  private boolean isFilterSelected(String id) {
    if ("all".equals(id)) return "all".equals(selectedFilterId) || "f-all".equals(selectedFilterId);
    if ("pooled".equals(id)) return "pooled".equals(selectedFilterId) || "f-pool".equals(selectedFilterId);
    if ("bench".equals(id)) return "bench".equals(selectedFilterId) || "no-pool".equals(selectedFilterId) || "f-bench".equals(selectedFilterId);
    if ("online".equals(id)) return "online".equals(selectedFilterId) || "ingame".equals(selectedFilterId) || "f-online".equals(selectedFilterId);
    if ("issues".equals(id)) return "issues".equals(selectedFilterId) || "f-err".equals(selectedFilterId);
    return id.equals(selectedFilterId);
  }

  /**
   * A "search:" filter matches the trimmed, lower-cased query against the account id, the pool id
   * or the pool name, and an empty query matches all. Otherwise chip filters apply. "no-slot"
   * keeps accounts without an assigned slot, and unknown ids keep everything.
   */
  private boolean matchesAccountFilter(String account, TopologySnapshot topology, DeviceAccountStatus state, AccountIssue issue) {
    if (selectedFilterId != null && selectedFilterId.startsWith("search:")) {
      String q = selectedFilterId.substring("search:".length()).trim().toLowerCase();
      if (q.isEmpty()) return true;
      if (account != null && account.toLowerCase().contains(q)) return true;
      FleetPool pool = topology.poolOfAccount(account);
      if (pool != null && ((pool.id()!=null&&pool.id().toLowerCase().contains(q)) || (pool.name()!=null&&pool.name().toLowerCase().contains(q)))) return true;
      return false;
    }
    if (isFilterSelected("pooled")) return topology.poolOfAccount(account) != null;
    if (isFilterSelected("bench")) return topology.poolOfAccount(account) == null;
    if (isFilterSelected("online")) return data.loginState(account) == LoginState.IN_GAME;
    if (isFilterSelected("issues")) return issue != null;
    if ("no-slot".equals(selectedFilterId)) return state == null || state.slot() == null || !state.slot().assigned();
    return true;
  }

  /**
   * A row's state text comes from the live login state first, and an issue only shows when the
   * account is neither in game nor connecting. The account id fills the id and both name fields.
   */
  private AccountRow accountRow(String account, TopologySnapshot topology, DeviceAccountStatus state, AccountIssue issue) {
    FleetPool pool = topology.poolOfAccount(account);
    String poolText;
    if (pool == null) {
      poolText = "Hàng chờ";
    } else {
      PartyRole role = pool.roleOf(account);
      // LEADER and QUAT get their own short labels. Any other role, including null, gets the third
      // one.
      String roleShort = role == PartyRole.LEADER ? "ĐTr" : role == PartyRole.QUAT ? "Quạt" : "Đánh";
      poolText = pool.name() + " · " + roleShort;
    }
    boolean hasSlot = state != null && state.slot() != null && state.slot().assigned();
    String slotText = hasSlot ? "Có slot" : "Chưa có slot";
    LoginState login = data.loginState(account);
    String stateText;
    FleetTone stateTone;
    AccountLoginAction action;
    String actionLabel;
    if (login == LoginState.IN_GAME) {
      stateText = "Đã vào game"; stateTone = FleetTone.OK; action = AccountLoginAction.LOGOUT; actionLabel = "Đăng xuất";
    } else if (login == LoginState.CONNECTING || login == LoginState.SELECTING) {
      stateText = "Đang vào"; stateTone = FleetTone.INFO; action = AccountLoginAction.STOP; actionLabel = "Dừng";
    } else if (login == LoginState.RECONNECTING) {
      stateText = "Đang kết nối lại"; stateTone = FleetTone.WARN; action = AccountLoginAction.RELOGIN; actionLabel = "Đăng nhập lại";
    } else if (issue != null) {
      stateText = issue.title; stateTone = issue.tone; action = AccountLoginAction.RELOGIN; actionLabel = "Đăng nhập lại";
    } else {
      stateText = "Chưa đăng nhập"; stateTone = FleetTone.IDLE; action = AccountLoginAction.LOGIN; actionLabel = "Đăng nhập";
    }
    return new AccountRow(account, account, account, "—", poolText, slotText, stateText, stateTone, action, actionLabel);
  }

  /**
   * Gives one dot per seat in slot order, toned by login state and overridden by that seat's issue
   * tone. It also counts seats in game and sets the pool action and note.
   */
  private PoolLoginRow poolRow(FleetPool pool, FleetGroup group, Map<String, DeviceAccountStatus> statuses, Map<String, AccountIssue> issues) {
    int seatCount = pool.slots().size();
    List<FleetTone> dots = new ArrayList<FleetTone>(seatCount);
    int online = 0;
    boolean connecting = false, problem = false;
    FleetTone worst = FleetTone.OK;
    String note = "Ổn định";
    for (int i = 0; i < seatCount; i++) {
      String account = pool.slots().get(i).accountId();
      LoginState login = data.loginState(account);
      FleetTone tone = loginTone(login);
      if (login == LoginState.IN_GAME) online++;
      if (login == LoginState.CONNECTING || login == LoginState.SELECTING || login == LoginState.RECONNECTING) connecting = true;
      AccountIssue issue = issues.get(account);
      if (issue != null) {
        tone = issue.tone; problem = true;
        // A DANGER issue always takes over the note, and a lesser issue only while no DANGER is
        // recorded. For example, seats with WARN, DANGER and WARN end with the second seat's note.
        if (issue.tone == FleetTone.DANGER || worst != FleetTone.DANGER) {
          worst = issue.tone;
          note = account + " " + issue.title.toLowerCase();
        }
      }
      dots.add(tone);
    }
    String state = online + "/" + seatCount + " đã vào";
    float progress = -1f;
    PoolLoginAction action;
    String label;
    // Connecting beats everything: with 2 of 5 seats in game, progress is 0.4 and the note becomes
    // fixed text. Outside this branch progress stays -1.
    if (connecting) {
      action = PoolLoginAction.STOP; label = "Dừng";
      progress = seatCount == 0 ? -1f : online / (float) seatCount;
      note = "Đang đăng nhập · đội trưởng trước"; worst = FleetTone.INFO;
    } else if (online == seatCount && seatCount > 0) {
      action = PoolLoginAction.LOGOUT; label = "Đăng xuất pool";
    } else {
      action = PoolLoginAction.LOGIN; label = "Đăng nhập pool";
      // A pool with an issue keeps that issue's note and tone even though it offers LOGIN.
      if (!problem) { note = "Chưa đăng nhập"; worst = FleetTone.IDLE; }
    }
    return new PoolLoginRow(pool.id(), pool.name(), group == null ? "Chưa xếp nhóm" : group.name(), dots, state, note, worst, progress, action, label);
  }

  /**
   * Checks run in priority order and the first match wins: revoked token, no link, renamed player,
   * foreign owner, missing slot. Accounts without a status have no issue.
   */
  private AccountIssue issueFor(String account, DeviceAccountStatus state, TopologySnapshot topology, DeviceAccountsStatus status) {
    if (state == null) return null;
    String where = where(account, topology);
    String owner = owner(status, state.webUserRef());
    if (state.proof() == DeviceAccountStatus.Proof.INVALID) {
      return new AccountIssue(account, account, where, FleetTone.DANGER, "Token bị thu hồi trên web", "Không tự đăng nhập lại được. Liên kết lại để cấp token mới.", owner, AccountAction.RELINK, "Liên kết lại");
    }
    if (state.link() == DeviceAccountStatus.Link.NONE) {
      return new AccountIssue(account, account, where, FleetTone.WARN, "Chưa liên kết với tài khoản web", "Acc này chưa có tài khoản web quản lý. Liên kết lại để cấp token mới.", null, AccountAction.RELINK, "Liên kết lại");
    }
    if (state.link() == DeviceAccountStatus.Link.NAME_MISMATCH) {
      return new AccountIssue(account, account, where, FleetTone.WARN, "Tên trong game đã đổi", "Liên kết cũ không còn khớp tên. Liên kết lại để xác nhận acc này.", owner, AccountAction.RELINK, "Liên kết lại");
    }
    // The foreign-owner check only runs when the device owner's email is known.
    if (data.deviceOwnerEmail() != null && !data.belongsToDeviceOwner(status, state)) {
      return new AccountIssue(account, account, where, FleetTone.DANGER, "Thuộc tài khoản web khác", "Không dùng được slot của bạn. Gỡ khỏi máy, hoặc chủ acc tự liên kết.", owner, AccountAction.FORGET, "Gỡ khỏi máy");
    }
    if (state.slot() == null || !state.slot().assigned()) {
      return new AccountIssue(account, account, where, FleetTone.WARN, "Chưa có slot", "Đăng nhập có thể bị chặn khi IP này đã đủ acc miễn phí.", owner, AccountAction.ASSIGN_SLOT_ON_WEB, "Gán slot trên web");
    }
    return null;
  }

  /**
   * Derives six checklist flags that mostly build on one another: web connected, accounts created,
   * slot pack, slots assigned, accounts on this device and pools present. It then builds one step
   * per flag plus the config text.
   */
  private OnboardingModel buildOnboarding(long revision) {
    FleetStatus status = data.fleetStatus();
    DeviceAccountsStatus local = data.accounts();
    TopologySnapshot topology = data.topology();
    boolean connected = status != null && status.emailMasked() != null && !status.emailMasked().isEmpty();
    boolean hasAccounts = connected && status.accountCount() > 0;
    boolean hasSlotPack = connected && status.slotsTotal() > 0;
    boolean slotsReady = hasAccounts && hasSlotPack && status.unassignedAccounts() == 0;
    int localCount = local == null ? 0 : local.accounts().size();
    // Linked means this device holds at least as many account statuses as the web reports
    // accounts.
    boolean linked = slotsReady && localCount >= status.accountCount();
    boolean rosterReady = linked && !topology.pools().isEmpty();
    // The whole array goes to each step so it can tell whether all earlier steps are done.
    boolean[] done = {connected, hasAccounts, hasSlotPack, slotsReady, linked, rosterReady};
    List<OnboardingStep> steps = new ArrayList<OnboardingStep>();
    steps.add(step(1, "Kết nối app với tài khoản web", connected ? status.emailMasked() + " · cấu hình đội đồng bộ với web" : "Mở trang web và xác nhận thiết bị này.", done[0], done, OnboardingAction.CONNECT_WEB, "Kết nối web", "Thiết bị & tài khoản"));
    steps.add(step(2, "Tạo acc game trên web", connected ? status.accountCount() + " acc · được tạo tối đa " + status.accountLimit() : "Cần kết nối web trước.", done[1], done, OnboardingAction.OPEN_WEB_ACCOUNTS, "Mở acc trên web", "Mở trang acc trên web"));
    steps.add(step(3, "Có gói slot", connected ? (status.slotsTotal() > 0 ? "Gói " + status.slotsTotal() + " slot" : "Chưa có gói slot trên web") : "Cần kết nối web trước.", done[2], done, OnboardingAction.OPEN_WEB_SLOTS, "Mua slot trên web", "Mở trang Slot"));
    steps.add(step(4, "Gán acc vào slot", connected ? status.slotsUsed() + "/" + status.slotsTotal() + " slot đã gán · " + status.unassignedAccounts() + " acc chưa có slot" : "Cần kết nối web trước.", done[3], done, OnboardingAction.OPEN_WEB_SLOTS, "Gán slot trên web", "Mở trang Slot"));
    steps.add(step(5, "Liên kết acc vào app", localCount + "/" + (status == null ? 0 : status.accountCount()) + " acc có slot đã vào máy này", done[4], done, OnboardingAction.LINK_ACCOUNTS, "Liên kết acc", "Liên kết thêm"));
    steps.add(step(6, "Xếp acc vào pool", rosterReady ? topology.pools().size() + " pool đã sẵn sàng" : "Chưa có pool. Chia tự động theo công thức, hoặc vào thẳng game từng acc mà không cần pool.", done[5], done, OnboardingAction.OPEN_ROSTER, "Mở Đội hình", "Mở Đội hình"));
    ConfigSnapshot config = data.config();
    String configText, configDetail;
    if (config == null) { configText = "Chưa có cấu hình web"; configDetail = "Kết nối web để đồng bộ nhóm, tổ, hồ sơ và lịch."; }
    else {
      configText = "Lưu trên web · bản " + config.revision();
      configDetail = config.offline() ? "Đang dùng bản lưu trên máy khi chưa có mạng." : (config.pending() ? "Thay đổi đang chờ đồng bộ lên web." : "Đổi máy chỉ cần kết nối lại tài khoản web, cấu hình sẽ tự về.");
    }
    return new OnboardingModel(revision, "Bắt đầu treo đội acc", "Trạng thái lấy trực tiếp từ web, tự cập nhật khi bạn làm xong từng bước.", steps, "Acc chưa có slot vẫn có thể treo trong giới hạn acc miễn phí của IP.", configText, configDetail);
  }

  /**
   * A step is current when it is not done but all earlier steps are. With done = {true, true,
   * false, ...}, step 3 is current and step 4 is not.
   */
  private OnboardingStep step(int index, String title, String detail, boolean done, boolean[] all, OnboardingAction action, String primaryLabel, String doneLabel) {
    boolean current = !done && firstOpen(index, all);
    return new OnboardingStep(index, title, detail, done, current, done ? FleetTone.OK : (current ? FleetTone.WARN : FleetTone.IDLE), action, done ? doneLabel : primaryLabel);
  }

  private boolean firstOpen(int index, boolean[] done) {
    // Checks indices 0 to index-2, so step 1 is always open.
    for (int i = 0; i < index - 1; i++) if (!done[i]) return false;
    return true;
  }

  /**
   * Returns null while the dialog is closed. Otherwise it shows the waiting view, step 1 before a
   * code and step 2 after, until a confirmation arrives or the state reaches CONFIRMED, ACKING or
   * DONE.
   */
  private LinkSessionModel buildLink() {
    if (!dialogOpen) return null;
    LinkState published = linkState;
    // With no session, as after a failed start, the state comes from the snapshot's ended field.
    DeviceLinkClient.State state = session == null ? published.ended : session.state();
    DeviceLinkClient.Code currentCode = published.code;
    String shownCode = currentCode == null ? "Đang tạo…" : currentCode.code();
    String url = currentCode == null ? data.webBase() + "/bat-dau" : currentCode.confirmUrl();
    String verification = currentCode == null ? "" : currentCode.verificationCode();
    if (published.confirmation == null && state != DeviceLinkClient.State.CONFIRMED && state != DeviceLinkClient.State.ACKING && state != DeviceLinkClient.State.DONE) {
      String remaining = currentCode == null ? "Đang chuẩn bị" : remaining(currentCode.expiresAtMs());
      FleetTone tone = state == DeviceLinkClient.State.FAILED || state == DeviceLinkClient.State.EXPIRED ? FleetTone.DANGER : FleetTone.INFO;
      // A published failure message takes precedence, and CANCELLED has its own text. Every other
      // waiting state shows the wait-for-confirmation text.
      String text = published.failure != null ? published.failure : (state == DeviceLinkClient.State.CANCELLED ? "Đã huỷ phiên liên kết" : "Đang chờ bạn xác nhận trên web…");
      return new LinkSessionModel(currentCode == null ? 1 : 2, "Liên kết nhiều acc với web", shownCode, url, verification, remaining, text, tone, null, -1f, Collections.<LinkAccountRow>emptyList(), fillPools, "Tối đa 36 acc mỗi lần. Acc đã có trên máy sẽ được cấp token mới.");
    }
    return confirmedLink(shownCode, url, verification, state, published.confirmation);
  }

  /**
   * Builds one row per ticket with live login state, slot and pool. Progress is ready over total:
   * 3 of 12 in game gives 0.25 and "3/12". A zero total gives -1 and the device-connected summary.
   */
  private LinkSessionModel confirmedLink(String shownCode, String url, String verification, DeviceLinkClient.State state, DeviceLinkClient.Confirmation confirmation) {
    List<LinkAccountRow> rows = new ArrayList<LinkAccountRow>();
    int ready = 0;
    List<DeviceLinkClient.Ticket> tickets = confirmation == null ? Collections.<DeviceLinkClient.Ticket>emptyList() : confirmation.tickets();
    for (DeviceLinkClient.Ticket ticket : tickets) {
      String account = ticket.username();
      LoginState login = data.loginState(account);
      FleetTone tone = loginTone(login);
      String loginText = loginText(login);
      if (login == LoginState.IN_GAME) ready++;
      FleetPool pool = data.topology().poolOfAccount(account);
      DeviceAccountStatus status = accountStatus(account);
      boolean hasSlot = status != null && status.slot() != null && status.slot().assigned();
      rows.add(new LinkAccountRow(account, loginText, tone, hasSlot ? "Có slot" : "Chưa có slot", hasSlot, pool == null ? "Hàng chờ" : pool.name()));
    }
    int total = confirmation == null ? 0 : confirmation.count();
    float progress = total == 0 ? -1f : ready / (float) total;
    String progressText = total == 0 ? "Đã kết nối thiết bị" : "Đã vào " + ready + "/" + total;
    String headline = confirmation == null ? "Web đang xác nhận" : "Web đã xác nhận " + total + " acc";
    String status = state == DeviceLinkClient.State.DONE ? "Đã hoàn tất liên kết" : "Đang nhận vé và đăng nhập";
    return new LinkSessionModel(3, headline, shownCode, url, verification, state == DeviceLinkClient.State.DONE ? "Hoàn tất" : "mỗi acc cách 0,5 giây", status, state == DeviceLinkClient.State.DONE ? FleetTone.OK : FleetTone.INFO, progressText, progress, rows, fillPools, total == 0 ? "Thiết bị đã được kết nối với tài khoản web." : "Đăng nhập theo lượt; token không hiển thị tại đây.");
  }

  /**
   * Returns null without a conflict. The local side uses revision 0 when no local config exists.
   */
  private ConfigConflictModel buildConflict() {
    ConfigConflict conflict = data.conflict();
    if (conflict == null) return null;
    ConfigSnapshot local = data.config();
    long mineRevision = local == null ? 0L : local.revision();
    long theirsRevision = conflict.theirs().revision();
    return new ConfigConflictModel(
        "Xung đột cấu hình đội trên Đám mây (HTTP 409)",
        configSummary("Bản trên máy này", mineRevision, conflict.mine(), local == null ? null : local.deviceLabel()),
        configSummary("Bản trên web", theirsRevision, conflict.theirs().docJson(), conflict.theirs().deviceLabel()),
        "Giữ bản máy này (#" + mineRevision + ")",
        "Lấy bản từ web (#" + theirsRevision + ")");
  }

  /**
   * Decodes the config JSON only to count groups, pools and profiles. A null or undecodable
   * document leaves all three counts at zero.
   */
  private String configSummary(String label, long revision, String doc, String device) {
    int groups = 0, pools = 0, profiles = 0;
    if (doc != null) {
      try {
        TopologySnapshot snapshot = FleetConfigCodec.decode(doc);
        groups = snapshot.groups().size();
        pools = snapshot.pools().size();
        profiles = snapshot.profiles().size();
      } catch (FleetConfigFormatException ignored) { }
    }
    return label + " (#" + revision + "): " + groups + " nhóm · " + pools + " tổ · " + profiles + " hồ sơ" + (device == null || device.isEmpty() ? "" : " · " + device);
  }

  /**
   * Keys each status by the account id resolved from its player id, falling back to the decimal
   * player id. A later status with the same key replaces the earlier one.
   */
  private Map<String, DeviceAccountStatus> statuses(DeviceAccountsStatus status) {
    Map<String, DeviceAccountStatus> result = new HashMap<String, DeviceAccountStatus>();
    if (status == null) return result;
    for (DeviceAccountStatus account : status.accounts()) {
      String id = data.accountOfPlayer(account.playerId());
      if (id == null) id = Integer.toString(account.playerId());
      result.put(id, account);
    }
    return result;
  }

  /**
   * A player id of 0 from playerIdOf is treated as unknown and yields null.
   */
  private DeviceAccountStatus accountStatus(String accountId) {
    DeviceAccountsStatus status = data.accounts();
    int playerId = data.playerIdOf(accountId);
    return status == null || playerId == 0 ? null : status.account(playerId);
  }

  /**
   * Seats come first in pool order, then status-only accounts in map iteration order, each id
   * once.
   */
  private List<String> knownAccounts(TopologySnapshot topology, Map<String, DeviceAccountStatus> statuses) {
    List<String> result = new ArrayList<String>();
    Set<String> seen = new HashSet<String>();
    for (FleetPool pool : topology.pools()) for (PoolSlot seat : pool.slots()) if (seen.add(seat.accountId())) result.add(seat.accountId());
    for (String account : statuses.keySet()) if (seen.add(account)) result.add(account);
    return result;
  }

  /**
   * Skips statuses whose player id resolves to no account, and adds each account at most once.
   */
  private List<String> loginEligibleAccounts(DeviceAccountsStatus status) {
    if (status == null) return Collections.emptyList();
    long now = clock.getAsLong();
    List<String> eligible = new ArrayList<String>();
    Set<String> seen = new HashSet<String>();
    for (DeviceAccountStatus account : status.accounts()) {
      String accountId = data.accountOfPlayer(account.playerId());
      if (accountId == null || accountId.isEmpty()) continue;
      if (hasActiveUnexpiredLink(account, now) && seen.add(accountId)) eligible.add(accountId);
    }
    return eligible;
  }

  private static boolean hasActiveUnexpiredLink(DeviceAccountStatus account, long now) {
    if (account.proof() != DeviceAccountStatus.Proof.OK) return false;
    if (account.link() != DeviceAccountStatus.Link.ACTIVE) return false;
    DeviceAccountStatus.Slot slot = account.slot();
    // A missing slot or a non-positive expiry counts as not expiring. Otherwise the expiry must be
    // strictly after now, so with now = 1000 a slot expiring at 1000 is excluded.
    return slot == null || slot.expiresAtMs() <= 0L || slot.expiresAtMs() > now;
  }

  private int unpooled(List<String> accounts, TopologySnapshot topology) {
    int count = 0;
    for (String account : accounts) if (topology.poolOfAccount(account) == null) count++;
    return count;
  }

  /**
   * Prefers the packs and usage of the web user whose masked email equals owner, returning right
   * after it. Otherwise it falls back to fleet-wide figures, or an empty list if there are none.
   */
  private List<String> webLines(DeviceAccountsStatus status, FleetStatus fleetStatus, String owner) {
    List<String> lines = new ArrayList<String>();
    if (status != null && owner != null) {
      for (WebUserStatus user : status.webUsers()) {
        if (owner.equals(user.emailMasked())) {
          for (WebUserStatus.Pack pack : user.packs()) lines.add("Gói " + pack.slotCount() + " slot");
          lines.add("Đã gán " + user.slotsUsed() + "/" + user.slotsTotal() + " · đổi acc miễn phí còn " + user.freeSwapLeft());
          return lines;
        }
      }
    }
    if (fleetStatus != null) {
      for (WebUserStatus.Pack pack : fleetStatus.packs()) lines.add("Gói " + pack.slotCount() + " slot");
      lines.add("Đã gán " + fleetStatus.slotsUsed() + "/" + fleetStatus.slotsTotal() + " · " + fleetStatus.unassignedAccounts() + " acc chưa có slot");
    }
    return lines;
  }

  /**
   * Uses the first non-empty device label found among the statuses, else this presenter's own
   * label.
   */
  private String deviceText(DeviceAccountsStatus status) {
    if (status != null) {
      for (DeviceAccountStatus account : status.accounts()) {
        if (account.deviceLabel() != null && !account.deviceLabel().isEmpty()) return account.deviceLabel();
      }
    }
    return deviceLabel;
  }

  private String where(String account, TopologySnapshot topology) {
    FleetPool pool = topology.poolOfAccount(account);
    return pool == null ? "Hàng chờ" : pool.name();
  }

  private String owner(DeviceAccountsStatus status, String ref) {
    WebUserStatus user = status == null ? null : status.webUser(ref);
    return user == null ? null : user.emailMasked();
  }

  private String remaining(long deadline) {
    // Rounds up to whole seconds and clamps at zero. For example, 61001 ms left gives 62 seconds,
    // shown as "1:02", and a past deadline shows "0:00".
    long seconds = Math.max(0L, (deadline - clock.getAsLong() + 999L) / 1000L);
    return "còn " + (seconds / 60L) + ":" + twoDigits(seconds % 60L);
  }

  private static String twoDigits(long value) { return value < 10L ? "0" + value : Long.toString(value); }

  /**
   * IN_GAME is OK, RECONNECTING is WARN, CONNECTING and SELECTING are INFO, and anything else,
   * including null, is IDLE.
   */
  private static FleetTone loginTone(LoginState state) {
    return state == LoginState.IN_GAME ? FleetTone.OK : (state == LoginState.RECONNECTING ? FleetTone.WARN : (state == LoginState.CONNECTING || state == LoginState.SELECTING ? FleetTone.INFO : FleetTone.IDLE));
  }

  private static String loginText(LoginState state) {
    return state == LoginState.IN_GAME ? "Đã vào" : (state == LoginState.RECONNECTING ? "Đang kết nối lại" : (state == LoginState.CONNECTING || state == LoginState.SELECTING ? "Đang vào" : "Chờ lượt"));
  }

  private static String[] strings(List<String> values) { return values.toArray(new String[values.size()]); }

  private boolean isOpen(DeviceLinkClient.State state) {
    return state == DeviceLinkClient.State.CREATING || state == DeviceLinkClient.State.WAITING || state == DeviceLinkClient.State.CONFIRMED || state == DeviceLinkClient.State.ACKING;
  }

  /**
   * Drops the session reference and bumps the generation before resetting the snapshot, so late
   * callbacks from the old session are ignored.
   */
  private void clearLinkState() {
    session = null;
    sessionGeneration++;
    linkState = LinkState.EMPTY;
    dialogOpen = false;
  }

  /**
   * next() raises the snapshot version even when content is unchanged, which is what lets onAcked
   * change the link signal.
   */
  private void publishLinkState(long generation, LinkState updated) {
    // Callbacks from a superseded session are dropped.
    if (generation == sessionGeneration) linkState = updated.next();
  }

  /**
   * Every local action calls this so the next version() call sees a new link signal.
   */
  private void changed() { localVersion++; }

  /**
   * Folds the inputs as a base-31 polynomial. For example, localVersion 3 and snapshot version 2
   * give 3*31+2 = 95 before the session state is mixed in. While a code is shown, the clock's
   * seconds are mixed in so the countdown refreshes each second.
   */
  private long linkSignal() {
    long signal = localVersion;
    LinkState published = linkState;
    signal = signal * 31L + published.version;
    if (session != null) signal = signal * 31L + session.state().ordinal();
    if (published.code != null) {
      signal = signal * 31L + published.code.expiresAtMs();
      signal = signal * 31L + clock.getAsLong() / 1000L;
    }
    return signal;
  }

  /**
   * Joins every displayed field with '|' and leaves out the revision, so the revision-0 build can
   * be compared with the cached model.
   */
  private String accountsKey(AccountsModel model) {
    StringBuilder out = new StringBuilder(model.meta);
    for (Kpi kpi : model.kpis) out.append('|').append(kpi.label).append('|').append(kpi.value);
    for (FilterChip filter : model.filters) out.append('|').append(filter.id).append('|').append(filter.label).append('|').append(filter.countText).append('|').append(filter.on);
    out.append('|').append(model.issuesOkText).append('|').append(model.pageText);
    for (AccountRow row : model.accounts) out.append('|').append(row.accountId).append('|').append(row.poolText).append('|').append(row.slotText).append('|').append(row.stateText).append('|').append(row.stateTone).append('|').append(row.action);
    for (AccountIssue issue : model.issues) out.append('|').append(issue.accountId).append('|').append(issue.name).append('|').append(issue.whereText).append('|').append(issue.tone).append('|').append(issue.title).append('|').append(issue.detail).append('|').append(issue.ownerText).append('|').append(issue.action).append('|').append(issue.actionLabel);
    for (PoolLoginRow pool : model.pools) {
      out.append('|').append(pool.poolId).append('|').append(pool.name).append('|').append(pool.groupText).append('|').append(pool.stateText).append('|').append(pool.noteText).append('|').append(pool.noteTone).append('|').append(pool.progress).append('|').append(pool.action).append('|').append(pool.actionLabel);
      for (FleetTone tone : pool.dots) out.append('|').append(tone);
    }
    return out.append('|').append(model.webAccountText).append('|').append(model.webLines).append('|').append(model.deviceText).append('|').append(model.lastLinkText).toString();
  }

  /**
   * Covers every displayed onboarding field. onboarding() relies on this for its unchanged-content
   * check.
   */
  private String onboardingKey(OnboardingModel model) {
    StringBuilder out = new StringBuilder(model.title).append('|').append(model.subtitle).append('|').append(model.note).append('|').append(model.configText).append('|').append(model.configDetail);
    for (OnboardingStep step : model.steps) out.append('|').append(step.index).append('|').append(step.title).append('|').append(step.done).append('|').append(step.current).append('|').append(step.tone).append('|').append(step.detail).append('|').append(step.action).append('|').append(step.actionLabel);
    return out.toString();
  }

  /**
   * Includes the remaining-time text, so the key changes as the countdown ticks.
   */
  private String linkKey(LinkSessionModel model) {
    StringBuilder out = new StringBuilder();
    out.append(model.step).append('|').append(model.headline).append('|').append(model.code).append('|').append(model.url).append('|').append(model.verificationCode).append('|').append(model.remainingText).append('|').append(model.statusText).append('|').append(model.progressText).append('|').append(model.progress).append('|').append(model.fillPools).append('|').append(model.summaryText);
    for (LinkAccountRow row : model.accounts) out.append('|').append(row.name).append('|').append(row.loginText).append('|').append(row.tone).append('|').append(row.slotText).append('|').append(row.hasSlot).append('|').append(row.poolText);
    return out.toString();
  }

  private String conflictKey(ConfigConflictModel model) { return model.mineText + "|" + model.theirsText + "|" + model.keepMineLabel + "|" + model.takeTheirsLabel; }
  /**
   * Null-aware equality where two nulls count as equal.
   */
  private static boolean sameText(String first, String second) { return first == null ? second == null : first.equals(second); }

  /**
   * Immutable snapshot of the link session as seen by callbacks. The with-methods copy it and keep
   * the version, and next() copies it with the version raised by one.
   */
  private static final class LinkState {
    private static final LinkState EMPTY = new LinkState(null, null, null, null, 0L);
    private final DeviceLinkClient.Code code;
    private final DeviceLinkClient.Confirmation confirmation;
    /**
     * End state reported by onEnded, or FAILED after a failed start. buildLink reads it when there
     * is no session.
     */
    private final DeviceLinkClient.State ended;
    private final String failure;
    /**
     * Counts publications. linkSignal folds it in so each published callback changes the presenter
     * version.
     */
    private final long version;

    private LinkState(DeviceLinkClient.Code code, DeviceLinkClient.Confirmation confirmation, DeviceLinkClient.State ended, String failure, long version) {
      this.code = code; this.confirmation = confirmation; this.ended = ended; this.failure = failure; this.version = version;
    }

    private LinkState withCode(DeviceLinkClient.Code value) { return new LinkState(value, confirmation, ended, failure, version); }
    private LinkState withConfirmation(DeviceLinkClient.Confirmation value) { return new LinkState(code, value, ended, failure, version); }
    private LinkState withEnd(DeviceLinkClient.State value, String message) { return new LinkState(code, confirmation, value, message, version); }
    private LinkState next() { return new LinkState(code, confirmation, ended, failure, version + 1L); }
  }
}
