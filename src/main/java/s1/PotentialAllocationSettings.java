/*
 * Stores per-character automation choices as a small binary record. loadForCurrentCharacter asks
 * the identity for the character key, reads the record named from RECORD_PREFIX and that key
 * through the store, and parses it. It falls back to defaults() when there is no key, no record or
 * any error. persistAsCurrentCharacter serializes the same fields and writes them under the same
 * name. serialize and parse must keep the same field order: preset, four percents, three booleans,
 * then the class id.
 */
package s1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One saved bundle per character: stats-split preset, the user's typed custom
// percents, three buy-toggles and the chosen class id.
public final class PotentialAllocationSettings {
   private static final String RECORD_PREFIX = "PotentialAllocCfg";
   /**
    * Static and shared by every instance, so replacing it through setTestSeams redirects every
    * later load and save.
    */
   private static AutoCharIdentity identity = new LiveAutoCharIdentity();
   private static AutoCharSettingsStore store = new RmsAutoCharSettingsStore();

   public int preset;
   public int[] customPercent;
   public boolean buyWoodenSword;
   public boolean buyMask;
   public boolean buyExpBoost;
   // 0 = none saved.
   public int chosenClassId;

   /**
    * Starts with zeroed percents that parse fills in place, while defaults() swaps in a new array.
    */
   public PotentialAllocationSettings() {
      this.customPercent = new int[PotentialAllocationPolicy.STAT_COUNT];
   }

   public static PotentialAllocationSettings defaults() {
      PotentialAllocationSettings s = new PotentialAllocationSettings();
      s.preset = PotentialAllocationPolicy.PRESET_SCHOOL;
      // An even split that sums to 100, so it passes the policy's custom-split check.
      s.customPercent = new int[] { 25, 25, 25, 25 };
      s.buyWoodenSword = false;
      s.buyMask = false;
      s.buyExpBoost = false;
      s.chosenClassId = 0;
      return s;
   }

   public static PotentialAllocationSettings loadForCurrentCharacter() {
      String charId = identity.key();
      if (charId == null) {
         return defaults();
      }
      try {
         // A payload shorter than 20 bytes makes readInt throw EOFException, which lands in the
         // catch below and yields defaults.
         byte[] payload = store.read(AutoCharRecordName.forChar(RECORD_PREFIX, charId));
         if (payload == null) {
            return defaults();
         }
         return parse(payload);
      } catch (Exception e) {
         return defaults();
      }
   }

   public void persistAsCurrentCharacter() {
      String charId = identity.key();
      if (charId == null) {
         return;
      }
      try {
         // Any serialization or store failure is dropped here, so the caller gets no signal that
         // nothing was saved.
         store.write(AutoCharRecordName.forChar(RECORD_PREFIX, charId), serialize());
      } catch (Exception e) {
      }
   }

   // Test-only seam: swap in a fake identity + store to unit-test
   // loadForCurrentCharacter()/persistAsCurrentCharacter() in-process.
   public static void setTestSeams(AutoCharIdentity id, AutoCharSettingsStore st) {
      identity = id;
      store = st;
   }

   public static PotentialAllocationSettings parse(byte[] payload) throws IOException {
      PotentialAllocationSettings out = new PotentialAllocationSettings();
      ByteArrayInputStream bais = new ByteArrayInputStream(payload);
      DataInputStream in = new DataInputStream(bais);
      out.preset = in.readInt();
      for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
         out.customPercent[i] = in.readInt();
      }
      // The tail fields are optional: a 20-byte payload holding only the preset and percents still
      // parses, leaving the booleans false and chosenClassId 0.
      if (in.available() >= 3) {
         out.buyWoodenSword = in.readBoolean();
         out.buyMask = in.readBoolean();
         out.buyExpBoost = in.readBoolean();
      }
      if (in.available() >= 4) {
         int cid = in.readInt();
         // Ids outside 1 to 6 are ignored and 0 (none saved) is kept; the preset is kept as read
         // and is clamped by the panel.
         if (cid >= 1 && cid <= 6) {
            out.chosenClassId = cid;
         }
      }
      in.close();
      bais.close();
      return out;
   }

   public byte[] serialize() throws IOException {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(baos);
      out.writeInt(preset);
      for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
         out.writeInt(customPercent[i]);
      }
      out.writeBoolean(buyWoodenSword);
      out.writeBoolean(buyMask);
      out.writeBoolean(buyExpBoost);
      // Always written, so a serialized record is 27 bytes: 4 for the preset, 16 for the percents,
      // 3 booleans and 4 for the class id.
      out.writeInt(chosenClassId);
      out.flush();
      baos.flush();
      byte[] payload = baos.toByteArray();
      out.close();
      baos.close();
      return payload;
   }
}
