/*
 * Maps string setting keys onto live game and controller state for the host's auto-config
 * interface. Each key is routed to its owner: booleans through getFlag and setFlag, numbers
 * through getInt and setInt, the sell filter and hunt positions as flat int lists, cave schedules
 * as packed minutes, and the hunt anchor by part index. checkFlag checks a proposed toggle and
 * returns a message or null, and setFlag repeats the standalone check for the toggles that need
 * it. Unknown keys read as false, 0 or -1, and setters ignore them.
 */
package s3;

/** Live {@link HostAutoConfigBackend}. Host-owned toggles read the running job/controller state; volatile toggles read the live lane state. */
public final class LiveHostAutoConfigBackend implements HostAutoConfigBackend {
  /**
   * Singleton: the constructor is private, so INSTANCE is the only object.
   */
  public static final LiveHostAutoConfigBackend INSTANCE = new LiveHostAutoConfigBackend();
  private final AutoCharIdentity identity = new LiveAutoCharIdentity();

  private LiveHostAutoConfigBackend() {}

  @Override public String characterKey() {
    // The key combines the server login with this character's identity key.
    return HostAutoConfig.characterKey(GameMidlet.serverLogin, identity.key());
  }

  @Override public void captureBlob(CharAutoSettingsBlob out) {
    Char.captureAutoSettingsBlob(out);
  }

  @Override public void applyBlob(CharAutoSettingsBlob blob) {
    // The blob is applied first. High-FPS adjustments follow, and the blob is persisted for the
    // current character last.
    Char.applyAutoSettingsBlob(blob);
    if (GameCanvas.highFps) {
      GameCanvas.savedTick = blob.tickSpGame;
      // With high FPS on, the saved tick is taken from the blob and the frame delay is fixed at
      // 40.
      NSOT_MOB.frameDelay = 40;
    }
    blob.persistAsCurrentCharacter();
  }

  @Override public boolean getFlag(String key) {
    if ("cave.enabled".equals(key)) return MenuHangDong.autohd();
    if ("cave.useToken.enabled".equals(key)) return MenuHangDong.autohdLbhd();
    if ("cave.dan.enabled".equals(key)) return MenuHangDong.autodan();
    if ("job.dailyQuest".equals(key)) return DailyQuestJob.getInstance().isEnabled();
    if ("job.taThu".equals(key)) return TaThuJob.getInstance().isEnabled();
    if ("job.attendance".equals(key)) return AttendanceJob.getInstance().isEnabled();
    if ("volatile.taThuFollow".equals(key)) return TaThuFollowJob.getInstance().isActive();
    if ("volatile.hsxa".equals(key)) return UpkeepBehavior.INSTANCE.isHsxaActive();
    if ("pvp.autoPkAm".equals(key)) return NSOT_MOB.nstglv();
    if ("volatile.keepLevel".equals(key)) return NSOT_MOB.keepLevel;
    if ("volatile.mainQuest".equals(key)) return AutoTaskMain.getInstance().isActive();
    if ("volatile.luckyFlip".equals(key)) return LuckySpinController.getInstance().isActive();
    if ("filter.autoSell.enabled".equals(key)) return DisposalCoordinator.getInstance().isAutoFilterEnabled();
    if ("loot.vacuum".equals(key)) return NSOT_MOB.isVacuum();
    return false;
  }

  @Override public String checkFlag(String key, boolean value, boolean standaloneFreed) {
    // Only enabling is checked. Returning null means the change is allowed, and any non-null
    // string is the refusal shown to the user.
    if ("volatile.hsxa".equals(key) && value) {
      Char me = Char.getMyChar();
      // Class id 0 is used when the character has no class.
      int classId = me.nClass == null ? 0 : me.nClass.classId;
      if (!ClassCommandPolicy.isQuatAllowed(classId)) return "Chỉ phái Quạt dùng được hồi sinh xa";
      // Needs a party whose first entry is not this character.
      if (GameScr.vParty.size() == 0 || ((Party) GameScr.vParty.firstElement()).charId == me.charID) {
        return "Cần ở trong nhóm và không phải trưởng nhóm";
      }
      if (standaloneBusy(standaloneFreed)) return "Đang lật hình hoặc cầm lái, hãy tắt trước";
    }
    if ("volatile.mainQuest".equals(key) && value) {
      // Turning main quest on is always refused here. setFlag only handles turning it off.
      return "Bật Auto NV 1-20 cần chọn môn phái trong game";
    }
    if ("volatile.luckyFlip".equals(key) && value && standaloneBusy(standaloneFreed)) {
      return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
    }
    return null;
  }

  private static boolean standaloneBusy(boolean standaloneFreed) {
    // True in standalone mode unless the caller has freed it and the host is not holding it.
    // setFlag passes false, so any standalone mode blocks there.
    return AutoScheduler.isStandalone() && (!standaloneFreed || AutoScheduler.isHostHeld());
  }

  @Override public String setFlag(String key, boolean value) {
    long now = System.currentTimeMillis();
    if ("cave.enabled".equals(key)) {
      MenuHangDong.setAutohd(value);
      if (value) {
        // Turning cave on clears the retry cooldown. If no hour is set (-1), it asks for a manual
        // attempt.
        CaveJob.getInstance().clearRetryCooldown();
        if (MenuHangDong.gioHd() == -1) CaveJob.getInstance().requestManualAttempt();
      } else {
        // Turning cave off cancels the cave job only if it is the current one.
        AutoScheduler.cancelIfCurrent(CaveJob.getInstance());
      }
    } else if ("cave.useToken.enabled".equals(key)) MenuHangDong.setAutohdLbhd(value);
    else if ("cave.dan.enabled".equals(key)) MenuHangDong.setAutodan(value);
    else if ("job.dailyQuest".equals(key)) {
      DailyQuestJob j = DailyQuestJob.getInstance();
      j.setEnabled(value);
      if (!value) AutoScheduler.cancelIfCurrent(j);
    } else if ("job.taThu".equals(key)) {
      TaThuJob j = TaThuJob.getInstance();
      j.setEnabled(value);
      if (!value) AutoScheduler.cancelIfCurrent(j);
    } else if ("job.attendance".equals(key)) {
      AttendanceJob j = AttendanceJob.getInstance();
      j.setEnabled(value);
      if (!value) AutoScheduler.cancelIfCurrent(j);
    } else if ("volatile.taThuFollow".equals(key)) TaThuFollowJob.getInstance().toggle(now);
    else if ("volatile.hsxa".equals(key)) {
      if (value) {
        if (standaloneBusy(false)) return "Đang lật hình hoặc cầm lái, hãy tắt trước";
        // The standalone check is repeated here because setFlag can be reached without checkFlag.
        UpkeepBehavior.INSTANCE.toggleHsxa(true, true, now);
      } else UpkeepBehavior.INSTANCE.stopHsxa(now);
    } else if ("pvp.autoPkAm".equals(key)) NSOT_MOB.setNstglv(value);
    else if ("volatile.keepLevel".equals(key)) NSOT_MOB.keepLevel = value;
    else if ("volatile.mainQuest".equals(key)) {
      if (!value) AutoTaskMain.getInstance().stop();
    } else if ("volatile.luckyFlip".equals(key)) {
      if (value) {
        if (standaloneBusy(false)) return "Đang cầm lái hoặc hồi sinh xa, hãy tắt trước";
        LuckySpinController.getInstance().start(now);
      } else {
        LuckySpinController.getInstance().stop(now);
      }
    } else if ("filter.autoSell.enabled".equals(key)) DisposalCoordinator.getInstance().setAutoFilterEnabled(value);
    else if ("loot.vacuum".equals(key)) NSOT_MOB.setVacuum(value);
    // Null on success. Only blocked hsxa or luckyFlip enables return a message.
    return null;
  }

  @Override public int getInt(String key) {
    if ("volatile.huntRadius".equals(key)) return NSOT_MOB.huntRadius;
    if ("loot.pickupRange".equals(key)) return NSOT_MOB.pickupRange();
    if ("hunt.targetTemplateId".equals(key)) return NSOT_MOB.targetMobTemplateId();
    return 0;
  }

  @Override public void setInt(String key, int v) {
    if ("volatile.huntRadius".equals(key)) {
      Char me = Char.getMyChar();
      // Setting the radius also moves the hunt centre to the character's current position.
      NSOT_MOB.huntCenterX = me.cx; NSOT_MOB.huntCenterY = me.cy;
      NSOT_MOB.huntRadius = v;
    } else if ("loot.pickupRange".equals(key)) {
      NSOT_MOB.setPickupRange(v);
    } else if ("hunt.targetTemplateId".equals(key)) {
      NSOT_MOB.setTargetMobTemplateId(v);
    }
  }

  @Override public int listSize(String key) {
    if ("filter.sellDrop".equals(key)) return CustomFilterStore.getCount();
    if ("volatile.positions".equals(key)) {
      if (NSOT_MOB.positionXs == null || NSOT_MOB.positionYs == null) return 0;
      // The pair count is the shorter of the two lists, and the result is doubled for the flat
      // layout. For example, 3 xs and 2 ys give 4.
      int np = NSOT_MOB.positionXs.size() < NSOT_MOB.positionYs.size() ? NSOT_MOB.positionXs.size() : NSOT_MOB.positionYs.size();
      return np * 2; // flattened [x,y, x,y, ...]
    }
    return 0;
  }

  @Override public int listAt(String key, int i) {
    if ("filter.sellDrop".equals(key)) return CustomFilterStore.itemAt(i);
    if ("volatile.positions".equals(key)) {
      // Even indexes read x and odd indexes read y. For example, i=5 reads positionYs[2].
      MyVector axis = (i % 2) == 0 ? NSOT_MOB.positionXs : NSOT_MOB.positionYs;
      return ((Integer) axis.elementAt(i / 2)).intValue();
    }
    return -1;
  }

  @Override public void setList(String key, int[] values) {
    if ("filter.sellDrop".equals(key)) {
      CustomFilterStore.replaceAll(values);
    } else if ("volatile.positions".equals(key)) {
      if (NSOT_MOB.positionXs == null || NSOT_MOB.positionYs == null) return;
      // Both lists are cleared first, so the new values replace the old ones.
      NSOT_MOB.positionXs.removeAllElements();
      NSOT_MOB.positionYs.removeAllElements();
      // Values are read in pairs and a trailing odd value is dropped. For example, a length of 5
      // gives 2 points.
      for (int i = 0; i + 1 < values.length; i += 2) {
        NSOT_MOB.positionXs.addElement(new Integer(values[i]));
        NSOT_MOB.positionYs.addElement(new Integer(values[i + 1]));
      }
    }
  }

  // ---- Clock times (cave + token cave). packed = hour*60+minute, or -1 when unset/invalid. ----

  @Override public int getTime(String key) {
    int h, m;
    if ("cave.at".equals(key)) { h = MenuHangDong.gioHd(); m = MenuHangDong.phutHd(); }
    else if ("cave.useToken.at".equals(key)) { h = MenuHangDong.gioHdLbhd(); m = MenuHangDong.phutHdLbhd(); }
    else return -1;
    // An hour outside 0-23 or a minute outside 0-59 gives -1. For example, 7:30 gives 450.
    if (h < 0 || h > 23 || m < 0 || m > 59) return -1;
    return h * 60 + m;
  }

  @Override public void setTime(String key, int h, int m) {
    if ("cave.at".equals(key)) {
      MenuHangDong.setSchedule(h, m);
    } else if ("cave.useToken.at".equals(key)) {
      MenuHangDong.setTokenSchedule(h, m);
    }
  }

  // ---- Anchor: part 0 = map, 1 = zone, 2 = x, otherwise y. ----

  @Override public int anchorPart(int i) {
    AnchorHuntJob job = AnchorHuntJob.INSTANCE;
    // Index 3 and any index not listed fall to y.
    switch (i) {
      case 0: return job.anchorMapId();
      case 1: return job.anchorZoneId();
      case 2: return job.anchorX();
      default: return job.anchorY();
    }
  }

  @Override public void setAnchor(int mapId, int zoneId, int x, int y) {
    AnchorHuntJob.INSTANCE.setAnchor(mapId, zoneId, x, y);
    // Keep the saved hunt spot on the new anchor's map/zone.
    if (NSOT_MOB.savedSpot != null && mapId >= 0) {
      NSOT_MOB.savedSpot.mapId = mapId;
      if (zoneId >= 0) NSOT_MOB.savedSpot.zoneId = zoneId;
    }
  }

}
