package xyz.torravia.multi.ui.fleet.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** Read-only per-pool detail content. */
public final class PoolScreenModel {
    public final long revision;
    public final String poolId;
    public final String crumb;
    public final String title;
    public final String stateText;
    public final FleetTone stateTone;
    public final List<Kpi> kpis;
    public final List<StageTile> tiles;
    /** POOL-local seat index showcased in the Stage hero; -1 = normal. */
    public final int heroSlot;
    public final HandoverMode handover;
    /** Caption under the hero slot; null for a normal stage. */
    public final String heroCaption;
    public final ActivityCard activity;
    public final ProfileCard profile;
    public final List<LogRow> log;
    public final HeroPanel heroPanel;
    public final ChatModel chat;
    /** True when the stage is drawn in solo mode. */
    public final boolean solo;
    /** The anchor's player data for the inventory panel; null when unavailable. */
    public final InventoryModel inventory;
    /** Loot statistics tab content; null when unavailable. */
    public final LootStatsModel loot;
    /** POOL-local seat whose party drawer should be open on first entry;
     *  -1 = the drawer stays collapsed. */
    public final int partyDrawerSeat;
    /** Eligible occupants for an empty seat's "add existing seat" mode;
     *  empty when nothing is eligible. */
    public final List<AddPoolSlot> partyCandidates;
    /** Catalog picker the POOL screen opens for the anchor; null = no picker. */
    public final CatalogPickerModel anchorPicker;

    public PoolScreenModel(long revision, String poolId, String crumb, String title,
            String stateText, FleetTone stateTone, List<Kpi> kpis, List<StageTile> tiles,
            int heroSlot, HandoverMode handover, String heroCaption,
            ActivityCard activity, ProfileCard profile, List<LogRow> log, HeroPanel heroPanel,
            ChatModel chat, boolean solo, InventoryModel inventory, LootStatsModel loot,
            int partyDrawerSeat, List<AddPoolSlot> partyCandidates,
            CatalogPickerModel anchorPicker) {
        // The revision is stored unchanged; this class never compares or increments it.
        this.revision = revision;
        this.poolId = Objects.requireNonNull(poolId, "poolId");
        this.crumb = Objects.requireNonNull(crumb, "crumb");
        this.title = Objects.requireNonNull(title, "title");
        this.stateText = Objects.requireNonNull(stateText, "stateText");
        this.stateTone = Objects.requireNonNull(stateTone, "stateTone");
        // The required lists are null-checked, then copied into unmodifiable lists so the model
        // stays read-only after construction.
        Objects.requireNonNull(kpis, "kpis");
        this.kpis = kpis.isEmpty() ? Collections.<Kpi>emptyList()
                : Collections.unmodifiableList(new ArrayList<Kpi>(kpis));
        Objects.requireNonNull(tiles, "tiles");
        this.tiles = tiles.isEmpty() ? Collections.<StageTile>emptyList()
                : Collections.unmodifiableList(new ArrayList<StageTile>(tiles));
        // Neither heroSlot nor partyDrawerSeat is range-checked; -1 is the only sentinel, and
        // other values must be valid POOL-local seat indexes.
        this.heroSlot = heroSlot;
        this.handover = Objects.requireNonNull(handover, "handover");
        // The hero caption and every card or panel from here on may be null; the renderer has to
        // handle each null as "not shown".
        this.heroCaption = heroCaption;
        this.activity = activity;
        this.profile = profile;
        Objects.requireNonNull(log, "log");
        this.log = log.isEmpty() ? Collections.<LogRow>emptyList()
                : Collections.unmodifiableList(new ArrayList<LogRow>(log));
        this.heroPanel = heroPanel;
        this.chat = chat;
        this.solo = solo;
        this.inventory = inventory;
        this.loot = loot;
        this.partyDrawerSeat = partyDrawerSeat;
        // Unlike kpis, tiles and log, a null partyCandidates is accepted and becomes the empty
        // list, so callers may pass null for "nobody eligible".
        this.partyCandidates = partyCandidates == null || partyCandidates.isEmpty()
                ? Collections.<AddPoolSlot>emptyList()
                : Collections.unmodifiableList(new ArrayList<AddPoolSlot>(partyCandidates));
        this.anchorPicker = anchorPicker;
    }

    /** Ctor without the catalog picker (anchorPicker = null). */
    public PoolScreenModel(long revision, String poolId, String crumb, String title,
            String stateText, FleetTone stateTone, List<Kpi> kpis, List<StageTile> tiles,
            int heroSlot, HandoverMode handover, String heroCaption,
            ActivityCard activity, ProfileCard profile, List<LogRow> log, HeroPanel heroPanel,
            ChatModel chat, boolean solo, InventoryModel inventory, LootStatsModel loot,
            int partyDrawerSeat, List<AddPoolSlot> partyCandidates) {
        // Each shorter constructor delegates to the next longer one, so defaults stack: the
        // 16-argument form ends up with solo false, null inventory and loot, seat -1, no
        // candidates and no picker.
        this(revision, poolId, crumb, title, stateText, stateTone, kpis, tiles, heroSlot,
                handover, heroCaption, activity, profile, log, heroPanel, chat, solo, inventory,
                loot, partyDrawerSeat, partyCandidates, null);
    }

    /** Ctor without partyDrawerSeat (-1, drawer collapsed) nor partyCandidates (none). */
    public PoolScreenModel(long revision, String poolId, String crumb, String title,
            String stateText, FleetTone stateTone, List<Kpi> kpis, List<StageTile> tiles,
            int heroSlot, HandoverMode handover, String heroCaption,
            ActivityCard activity, ProfileCard profile, List<LogRow> log, HeroPanel heroPanel,
            ChatModel chat, boolean solo, InventoryModel inventory, LootStatsModel loot) {
        this(revision, poolId, crumb, title, stateText, stateTone, kpis, tiles, heroSlot,
                handover, heroCaption, activity, profile, log, heroPanel, chat, solo, inventory,
                loot, -1, Collections.<AddPoolSlot>emptyList());
    }

    /** Ctor without the solo flag and the inventory/loot panels (null). */
    public PoolScreenModel(long revision, String poolId, String crumb, String title,
            String stateText, FleetTone stateTone, List<Kpi> kpis, List<StageTile> tiles,
            int heroSlot, HandoverMode handover, String heroCaption,
            ActivityCard activity, ProfileCard profile, List<LogRow> log, HeroPanel heroPanel,
            ChatModel chat) {
        this(revision, poolId, crumb, title, stateText, stateTone, kpis, tiles, heroSlot,
                handover, heroCaption, activity, profile, log, heroPanel, chat, false, null, null);
    }
}
