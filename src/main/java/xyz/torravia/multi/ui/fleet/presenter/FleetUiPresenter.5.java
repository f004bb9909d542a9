package xyz.torravia.multi.ui.fleet.presenter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import xyz.torravia.multi.control.AutoCommandType;
import xyz.torravia.multi.fleet.AutoDefaults;
import xyz.torravia.multi.fleet.ConfigProfile;
import xyz.torravia.multi.fleet.FleetControlPlane;
import xyz.torravia.multi.fleet.FleetGroup;
import xyz.torravia.multi.fleet.FleetPool;
import xyz.torravia.multi.fleet.OverrideEntry;
import xyz.torravia.multi.fleet.PartyRole;
import xyz.torravia.multi.fleet.Schedule;
import xyz.torravia.multi.fleet.ScheduleBlock;
import xyz.torravia.multi.fleet.TopologySnapshot;
import xyz.torravia.multi.kernel.StagedSessionHostKernel;
import xyz.torravia.multi.ui.fleet.model.AccountLoginAction;
import xyz.torravia.multi.ui.fleet.model.FieldSection;
import xyz.torravia.multi.ui.fleet.model.FleetRoute;
import xyz.torravia.multi.ui.fleet.model.FleetUiActions;
import xyz.torravia.multi.ui.fleet.model.PoolTemplate;
import xyz.torravia.multi.ui.fleet.model.ScheduleAction;

public final class FleetUiPresenter implements FleetUiActions, AutoCloseable {
	private final FleetControlPlane control;
	private final StagedSessionHostKernel kernel;
	private final LinkScreens links;
	private final Executor actions;
	/**
	 * Pending field edits for the selected profile; cleared whenever the selection changes.
	 */
	private final Map<String, Object> edits = new java.util.LinkedHashMap<>();

	/** Accounts đã yêu cầu login, chờ mở pool. */
	private final java.util.Set<String> pendingPoolLoginAccounts = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
	/** Per-account args cho việc bắt đầu main quest. */
	private final Map<String, Map<String, String>> pendingMainQuestStartArgs = new ConcurrentHashMap<>();

	private FleetRoute route = FleetRoute.OVERVIEW;
	private String selectedPoolId;
	private String selectedProfileId;
	private boolean addPoolOpen;
	private PoolTemplate addPoolTemplate = PoolTemplate.UP_YEN_3;
	private String addPoolGroupId = "";
	private int addPoolOffset;
	private final int[] addPoolSlotOffsets = new int[6];
	private boolean equipmentTab;
	private String selectedLootFilterId = "all";
	private String memberSwapPoolId = "";
	private int memberSwapSeatIndex = -1;
	private FieldSection selectedSection = FieldSection.VITAL;
	private String editingScheduleId;
	/** UI-only: hiện picker chọn hồ sơ cho pool đang mở. */
	private boolean poolProfilePickerOpen;

	/**
	 * Read by caller threads and by queued tasks, so a close is seen by both.
	 */
	private volatile boolean closed;

	@Override
	public void focusAccount(String accountId) {
		// Acc chưa online → login trước, rồi stage pool của acc hoặc solo.
		if (!closed && accountId != null) {
			execute(actions, () -> {
				if (closed) return;
				// The pool is looked up before any login, so login does not change which pool gets
				// staged.
				FleetPool pool = control.topology().snapshot().poolOfAccount(accountId);
				int slot = resolveAccountSlot(accountId);
				var snap = slot <= 0 ? null : control.model().snapshot(slot);
				// No slot, no snapshot, or offline: request login and resolve the slot again. The
				// slot can still be 0 or less afterward.
				if (slot <= 0 || snap == null || snap.loginState() == xyz.torravia.multi.control.LoginState.OFFLINE) {
					pendingPoolLoginAccounts.add(accountId);
					links.accountLogin(accountId, AccountLoginAction.LOGIN);
					slot = resolveAccountSlot(accountId);
				}
				// With a pool, it is staged even if the slot is still 0 or less. Without a pool
				// and without a slot, the UI falls back to the accounts list.
				if (pool != null) stagePoolOnGl(pool.id(), slot);
				else if (slot > 0) stageSoloOnGl(slot);
				else { route = FleetRoute.ACCOUNTS; refresh(true); }
			});
		}
	}

	@Override
	public void accountLogin(String accountId, AccountLoginAction action) { enqueue(() -> {
		// Stop/logout xóa khỏi pendingPoolLoginAccounts và bỏ quest-start args của acc.
		// Login khi pool của acc đang mở → stage lại pool đó.
		if (accountId != null && (action == AccountLoginAction.LOGOUT || action == AccountLoginAction.STOP)) {
			pendingPoolLoginAccounts.remove(accountId);
			pendingMainQuestStartArgs.remove(accountId);
		}
		links.accountLogin(accountId, action);
		if (action == AccountLoginAction.LOGIN && accountId != null) {
			pendingPoolLoginAccounts.add(accountId);
			FleetPool pool = control.topology().snapshot().poolOfAccount(accountId);
			// Only restage when this account's pool is the one currently open; otherwise the login
			// is just remembered as pending.
			if (pool != null && route == FleetRoute.POOL && pool.id().equals(selectedPoolId)) {
				stagePoolOnGl(pool.id(), kernel.focusedSlot());
			}
		}
	}); }

	@Override
	public void pageAccounts(int direction) { enqueue(() -> links.pageAccounts(direction)); }

	@Override
	public void openAddPool(PoolTemplate template) {
		enqueue(() -> {
			route = FleetRoute.ROSTER;
			addPoolOpen = true;
			addPoolOffset = 0;
			// Every opening starts from the template's default seat order.
			java.util.Arrays.fill(addPoolSlotOffsets, 0);
			if (template != null) addPoolTemplate = template;
			var groups = displayGroups(control.topology().snapshot());
			// Keep the "new" sentinel. Replace an empty id or an id whose group no longer exists
			// with the first displayed group, or with "new" when there are no groups.
			if (addPoolGroupId == null || addPoolGroupId.isEmpty()
					|| ("new".equals(addPoolGroupId)
					? false : control.topology().snapshot().group(addPoolGroupId) == null)) {
				addPoolGroupId = groups.isEmpty() ? "new" : groups.get(0).id();
			}
		});
	}

	@Override
	public void setAddPoolTemplate(PoolTemplate template) {
		enqueue(() -> { if (template != null) { addPoolTemplate = template; addPoolOffset = 0; java.util.Arrays.fill(addPoolSlotOffsets, 0); } });
	}

	@Override
	public void swapAddPoolSlot(int slotIndex) {
		enqueue(() -> {
			if (slotIndex >= 0 && slotIndex < addPoolSlotOffsets.length) {
				// Each tap advances that seat's offset and the total offset by one, and they never
				// reset except on open or template change.
				addPoolSlotOffsets[slotIndex]++;
				addPoolOffset++;
			}
		});
	}

	@Override
	public void setAddPoolGroup(String groupId) { enqueue(() -> { if (groupId != null) addPoolGroupId = groupId; }); }

	@Override
	public void createPool(boolean fillWholeBench) {
		enqueue(() -> {
			applyAutoPacker(fillWholeBench);
			addPoolOpen = false;
		});
	}

	@Override
	public void closeAddPool() { enqueue(() -> addPoolOpen = false); }

	@Override
	public void selectInventoryTab(boolean equipment) { enqueue(() -> equipmentTab = equipment); }

	@Override
	public void selectLootFilter(String filterId) { enqueue(() -> selectedLootFilterId = filterId == null ? "all" : filterId); }

	/**
	 * Closed and empty-account checks run on the caller thread before anything is queued.
	 */
	@Override
	public void promotePoolLeader(String poolId, String accountId) { if (closed || accountId == null || accountId.isEmpty()) return; enqueue(() -> promoteLeaderInternal(poolId, accountId)); }

	@Override
	public void moveToLeader(String poolId, String accountId) {
		if (closed || accountId == null || accountId.isEmpty()) return;
		enqueue(() -> {
			var t = control.topology().snapshot();
			FleetPool p = (poolId != null && !poolId.isEmpty()) ? t.pool(poolId) : t.poolOfAccount(accountId);
			if (p == null) return;
			String leaderAcc = leaderAccountOf(p);
			int leaderSlot = resolveAccountSlot(leaderAcc);
			int memberSlot = resolveAccountSlot(accountId);
			// Skip members with no live slot and the leader itself, which would otherwise be sent
			// to follow itself.
			if (memberSlot <= 0 || memberSlot == leaderSlot) return;
			command(memberSlot, AutoCommandType.FOLLOW_LEADER_ZONE, buildLeaderGatherArgs(p));
		});
	}

	@Override
	public void openMemberSwap(String poolId, int seatIndex) {
		if (closed || poolId == null || poolId.isEmpty()) return;
		enqueue(() -> {
			// A negative seat, or tapping the seat that is already open, closes the swap picker.
			if (seatIndex < 0 || (poolId.equals(memberSwapPoolId) && seatIndex == memberSwapSeatIndex)) {
				memberSwapPoolId = "";
				memberSwapSeatIndex = -1;
			} else {
				memberSwapPoolId = poolId;
				// Seats run from 0 to 5, so larger indexes clamp to the last seat.
				memberSwapSeatIndex = Math.min(5, seatIndex);
				// Đồng bộ focus tới pool được mở.
				if (!poolId.equals(selectedPoolId) || route != FleetRoute.POOL) {
					stagePoolOnGl(poolId, 0);
				}
			}
		});
	}

	@Override
	public void selectFieldSection(FieldSection section) { enqueue(() -> { if (section != null) selectedSection = section; }); }

	@Override
	public void createProfile(String name, String baseProfileId) {
		enqueue(() -> {
			var t = control.topology().snapshot();
			FleetGroup g = selectedGroup(t);
			String refId = baseProfileId != null && !baseProfileId.isEmpty() ? baseProfileId
					: (selectedProfileId != null ? selectedProfileId : (g == null ? null : g.profileId()));
			ConfigProfile base = t.profile(refId);
			// A copy, so editing the new profile leaves the base untouched. Without a base, it
			// starts from the first default profile.
			Map<String,Object> baseValues = base == null ? new LinkedHashMap<>(AutoDefaults.defaultProfiles().get(0).values()) : new LinkedHashMap<>(base.values());
			// A blank name becomes a numbered default. With 3 existing profiles it is "Hồ sơ mới
			// 4".
			String displayName = name == null || name.trim().isEmpty() ? "Hồ sơ mới " + (t.profiles().size() + 1) : name.trim();
			String newId = FleetUiAutoHelper.uniqueProfileId(t, displayName);
			ConfigProfile created = new ConfigProfile(newId, displayName, baseValues, false);
			control.topology().putProfile(created);
			selectedProfileId = newId;
			edits.clear();
			loadLoot(created);
		});
	}

	@Override
	public void duplicateProfile(String profileId) {
		enqueue(() -> {
			var t = control.topology().snapshot();
			String srcId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
			ConfigProfile src = t.profile(srcId);
			// When the source id is unknown, duplicate the first profile instead.
			if (src == null && !t.profiles().isEmpty()) src = t.profiles().get(0);
			if (src == null) return;
			String displayName = src.name() + " (Bản sao)";
			String copyId = FleetUiAutoHelper.uniqueProfileId(t, displayName);
			ConfigProfile copy = new ConfigProfile(copyId, displayName, new LinkedHashMap<>(src.values()), false);
			control.topology().putProfile(copy);
			selectedProfileId = copyId;
			edits.clear();
			loadLoot(copy);
		});
	}

	@Override
	public void renameProfile(String profileId, String newName) {
		enqueue(() -> {
			if (newName == null || newName.trim().isEmpty()) return;
			var t = control.topology().snapshot();
			String targetId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
			ConfigProfile target = t.profile(targetId);
			// Built-in profiles keep their name; only the name changes and values are reused.
			if (target != null && !target.builtin()) {
				control.topology().putProfile(new ConfigProfile(target.id(), newName.trim(), target.values(), target.builtin()));
			}
		});
	}

	@Override
	public void deleteProfile(String profileId) {
		enqueue(() -> {
			String targetId = profileId != null && !profileId.isEmpty() ? profileId : selectedProfileId;
			if (targetId == null || targetId.isEmpty()) return;
			// Read the version before taking the snapshot, so a change made between the two makes
			// replaceIfVersion fail rather than overwrite it.
			long version = control.topology().version();
			var t = control.topology().snapshot();
			ConfigProfile target = t.profile(targetId);
			if (target == null || target.builtin()) return;
			// A profile that any group still pins is never deleted; the task just returns.
			for (FleetGroup g : t.groups()) if (targetId.equals(g.profileId())) return;
			List<ConfigProfile> nextProfiles = new ArrayList<>();
			for (ConfigProfile p : t.profiles()) if (!p.id().equals(targetId)) nextProfiles.add(p);
			// The fallback is "up-yen" if it survives, otherwise the first remaining profile, or
			// null when none remain.
			String fallbackId = nextProfiles.isEmpty() ? null : nextProfiles.get(0).id();
			for (ConfigProfile p : nextProfiles) {
				if ("up-yen".equals(p.id())) { fallbackId = p.id(); break; }
			}
			// Group đang ghim hồ sơ bị xoá được gán fallbackId; pool thì về kế thừa (null).
			List<FleetGroup> nextGroups = new ArrayList<>(t.groups().size());
			for (FleetGroup g : t.groups()) {
				String gProf = targetId.equals(g.profileId()) ? fallbackId : g.profileId();
				nextGroups.add(new FleetGroup(g.id(), g.name(), g.poolIds(), gProf, g.schedule(), g.rules()));
			}
			List<FleetPool> nextPools = new ArrayList<>(t.pools().size());
			for (FleetPool p : t.pools()) {
				String pProf = targetId.equals(p.profileId()) ? null : p.profileId();
				nextPools.add(new FleetPool(p.id(), p.name(), p.slots(), pProf, p.schedule(), p.anchor()));
			}
			Map<PartyRole, Map<String, Object>> roles = new java.util.HashMap<>();
			for (PartyRole role : PartyRole.values()) roles.put(role, t.rolePreset(role));
			Map<String, Map<String, OverrideEntry>> overrides = new LinkedHashMap<>();
			for (String c : t.overriddenCharacters()) overrides.put(c, t.overridesOf(c));
			TopologySnapshot next = new TopologySnapshot(nextGroups, nextPools, nextProfiles, t.filters(), roles, overrides);
			// The replace succeeds only if nothing changed the topology after the version was
			// read. Otherwise the whole deletion is dropped, and the selection and edits stay as
			// they were.
			if (control.topology().replaceIfVersion(version, next) && targetId.equals(selectedProfileId)) {
				selectedProfileId = fallbackId;
				edits.clear();
				loadLoot(fallbackId == null ? null : control.topology().snapshot().profile(fallbackId));
			}
		});
	}

	@Override
	public void assignPoolProfile(String poolId, String profileId) {
		enqueue(() -> {
			// "TOGGLE_PICKER" only flips the picker. Any other value closes it before assigning.
			if ("TOGGLE_PICKER".equalsIgnoreCase(profileId)) {
				poolProfilePickerOpen = !poolProfilePickerOpen;
				return;
			} else {
				poolProfilePickerOpen = false;
			}
			String pid = poolId != null && !poolId.isEmpty() ? poolId : selectedPoolId;
			// SOLO pseudo-pools are not in the topology and carry no profile.
			if (pid == null || pid.startsWith("SOLO:")) return;
			var t = control.topology().snapshot();
			FleetPool p = t.pool(pid);
			if (p == null) return;
			// null/"INHERIT" → kế thừa hồ sơ nhóm.
			String nextProf = (profileId == null || profileId.isEmpty() || "INHERIT".equalsIgnoreCase(profileId)) ? null : profileId;
			if (nextProf != null && t.profile(nextProf) == null) return;
			// Hồ sơ risky cần chọn lại lần nữa để xác nhận.
			ConfigProfile chosen = nextProf == null ? null : t.profile(nextProf);
			// The confirmation key holds both the pool and the profile, so confirming one pair
			// does not confirm another.
			if (chosen != null && AutoDefaults.enablesRisky(chosen.values()) && !confirmRisk("pool:" + pid + ":" + nextProf)) {
				poolProfilePickerOpen = false;
				setPoolNotice(pid, "Cảnh báo: «" + chosen.name() + "» bật PK âm, acc có thể bị PK, mất đồ. Chọn lại trong 30 giây để xác nhận.", 30_000L);
				return;
			}
			FleetPool updated = new FleetPool(p.id(), p.name(), p.slots(), nextProf, p.schedule(), p.anchor());
			// Validate against a topology that already contains the updated pool, so nothing is
			// written while a blocking issue remains.
			var issue = firstBlockingIssue(withPool(t, updated), pid);
			if (issue != null) {
				setPoolNotice(pid, "Chưa đổi hồ sơ: " + issue.message(), 8000L);
				return;
			}
			clearPoolNotice(pid);
			// Store first, then refresh, then reapply role patches, so the patches are built from
			// the new profile.
			control.topology().putPool(updated);
			control.refresh();
			reapplyPoolRolePatches(updated);
		});
	}

	@Override
	public void setPoolAnchor(String poolId, int mapId, int zoneId) { enqueue(() -> setPoolAnchorInternal(poolId, mapId, zoneId)); }

	@Override
	public void upsertScheduleBlock(String blockId, String start, String end, ScheduleAction action, String profileId) {
		enqueue(() -> {
			var t = control.topology().snapshot();
			FleetGroup g = selectedGroup(t);
			if (g == null) return;
			ScheduleBlock block = FleetUiAutoHelper.createScheduleBlock(blockId, start, end, action, profileId, t, selectedProfileId != null ? selectedProfileId : g.profileId());
			List<ScheduleBlock> blocks = new ArrayList<>(g.schedule().blocks());
			int index = -1;
			if (blockId != null && !blockId.isEmpty()) {
				// A known id replaces the block in place, keeping order; anything else is
				// appended.
				for (int i = 0; i < blocks.size(); i++) if (blockId.equals(blocks.get(i).id())) { index = i; break; }
			}
			if (index >= 0) blocks.set(index, block);
			else blocks.add(block);
			FleetGroup updated = new FleetGroup(g.id(), g.name(), g.poolIds(), g.profileId(), new Schedule(blocks), g.rules());
			control.topology().putGroup(updated);
			// Creating or editing closes the schedule edit form.
			editingScheduleId = null;
			submitGroupPatches(updated);
		});
	}
}
