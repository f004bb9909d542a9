/*
 * Builds diagnostic FleetEvent records for the automatic daily-quest setting at three points: a
 * per-slot configuration load, a configuration patch, and the start of the daily run after a load.
 * Each builder fills an insertion-ordered attribute map with string forms from describe. It writes
 * the readable summary from the same values, so the two agree. Every event gets a random UUID id,
 * level INFO and outcome OK.
 */
package xyz.torravia.multi.fleet;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import xyz.torravia.multi.control.CommandOrigin;
import xyz.torravia.multi.control.FleetEvent;

/**
 * Tạo sự kiện chẩn đoán cho toggle Auto Daily Quest. Giá trị được ghi dưới dạng chuỗi qua
 * {@link #describe(Object)}, còn summary là bản dễ đọc suy ra từ cùng dữ liệu đó.
 */
public final class AutoDailyLoginTrace {

  /**
   * These names tell the three event types apart. ABSENT is the text written wherever a value or
   * layer is missing.
   */
  public static final String LOAD_NAME = "auto.daily.load";
  public static final String PATCH_NAME = "auto.daily.patch";
  public static final String START_NAME = "auto.daily.start";
  public static final String ABSENT = "MISSING";

  private AutoDailyLoginTrace() {}

  /** Một lần nạp cấu hình theo slot; có thể kèm giá trị bản vá nạp cùng. */
  public static FleetEvent loadEvent(
      long atMs,
      int slot,
      int loadSeq,
      boolean reconnect,
      Object clientValue,
      EffectiveValue effective,
      Object loadPatchValue,
      CommandOrigin loadPatchOrigin,
      String loadPatchReason) {
    // A null effective value sets both value and layer to ABSENT, so the summary then shows
    // "MISSING/MISSING".
    String effectiveValue = effective == null ? ABSENT : describe(effective.value());
    String effectiveLayer = effective == null ? ABSENT : effective.layer().name();
    Map<String, Object> attrs = new LinkedHashMap<>();
    attrs.put("targetSlot", slot);
    attrs.put("loadSeq", loadSeq);
    attrs.put("reconnect", reconnect);
    attrs.put("clientDailyQuest", describe(clientValue));
    attrs.put("effectiveDailyQuest", effectiveValue);
    attrs.put("effectiveLayer", effectiveLayer);
    // This is stored as a boolean so the attribute is present whether or not a patch came with the
    // load. The patch value and origin are only added when one did.
    attrs.put("loadPatchDailyQuest", loadPatchValue != null);
    if (loadPatchValue != null) {
      attrs.put("loadPatchValue", describe(loadPatchValue));
      if (loadPatchOrigin != null) attrs.put("loadPatchOrigin", loadPatchOrigin.name());
    }
    StringBuilder summary = new StringBuilder()
        .append("Nạp cấu hình Auto slot ").append(slot)
        .append(" lần ").append(loadSeq)
        .append(reconnect ? " (nối lại)" : " (đăng nhập)")
        .append(": tự làm NV hằng ngày của nhân vật = ").append(describe(clientValue))
        .append(", hiệu lực = ").append(effectiveValue).append('/').append(effectiveLayer);
    if (loadPatchValue != null) {
      summary.append(", bản vá nạp kèm đặt = ").append(describe(loadPatchValue));
    }
    // The event-level slot is -1 here, and the target slot travels in the targetSlot attribute.
    // Origin falls back to SYSTEM when no patch origin is given, and a reason is attached only
    // when a patch value was loaded.
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(-1)
        .kind(FleetEvent.Kind.LOGIN)
        .name(LOAD_NAME)
        .origin(loadPatchOrigin == null ? CommandOrigin.SYSTEM : loadPatchOrigin)
        .reason(loadPatchValue == null ? null : loadPatchReason)
        .level("INFO")
        .outcome("OK")
        .summary(summary.toString())
        .attrs(attrs)
        .build();
  }

  /** Một bản vá cấu hình cho một slot. */
  public static FleetEvent patchEvent(
      long atMs, int slot, String patchId, Object requestedValue, CommandOrigin origin, String reason) {
    Map<String, Object> attrs = new LinkedHashMap<>();
    attrs.put("targetSlot", slot);
    attrs.put("dailyQuestValue", describe(requestedValue));
    // Unlike the load and start events, this event carries its slot directly and links to the
    // patch through commandId.
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(slot)
        .kind(FleetEvent.Kind.PATCH)
        .name(PATCH_NAME)
        .origin(origin)
        .reason(reason)
        .commandId(patchId)
        .level("INFO")
        .outcome("OK")
        .summary("Bản vá cấu hình slot " + slot + " đặt tự làm NV hằng ngày = " + describe(requestedValue))
        .attrs(attrs)
        .build();
  }

  /** Slot bắt đầu chạy NV hằng ngày sau một lần nạp. */
  public static FleetEvent startEvent(
      long atMs, int slot, int loadSeq, Object clientValue, Object effectiveValue, String effectiveLayer) {
    Map<String, Object> attrs = new LinkedHashMap<>();
    attrs.put("targetSlot", slot);
    attrs.put("loadSeq", loadSeq);
    attrs.put("clientDailyQuest", describe(clientValue));
    // The effective value and layer arrive separately, so each defaults to ABSENT on its own. The
    // summary below reads them back from attrs, so it shows exactly what was recorded.
    attrs.put("effectiveDailyQuest", effectiveValue == null ? ABSENT : describe(effectiveValue));
    attrs.put("effectiveLayer", effectiveLayer == null ? ABSENT : effectiveLayer);
    return FleetEvent.builder()
        .eventId(UUID.randomUUID().toString())
        .atMs(atMs)
        .slot(-1)
        .kind(FleetEvent.Kind.SESSION)
        .name(START_NAME)
        .origin(CommandOrigin.SYSTEM)
        .level("INFO")
        .outcome("OK")
        .summary("Slot " + slot + " bắt đầu chạy NV hằng ngày sau lần nạp " + loadSeq
            + " (nhân vật = " + describe(clientValue)
            + ", hiệu lực = " + attrs.get("effectiveDailyQuest") + '/' + attrs.get("effectiveLayer") + ')')
        .attrs(attrs)
        .build();
  }

  /** Chuỗi hiển thị của một giá trị; null thành {@link #ABSENT}. */
  static String describe(Object value) {
    if (value == null) return ABSENT;
    // Booleans are spelled out directly. Any other non-null value goes through String.valueOf, so
    // Integer 3 gives "3".
    if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? "true" : "false";
    return String.valueOf(value);
  }
}
