/*
 * Shows a settings form seeded from the current character's saved choices. On start it saves the
 * new choices and launches the auto task for the class id the form was built with. openFor loads
 * the settings and shows the form, and commandAction handles both commands. A custom split must
 * sum to exactly 100, or the form stays open and a chat popup lists the typed values. Cancel saves
 * nothing and starts nothing, and both paths hand the display back to the game canvas.
 */
package s2;

import s2.javax.microedition.lcdui.ChoiceGroup;
import s2.javax.microedition.lcdui.Command;
import s2.javax.microedition.lcdui.CommandListener;
import s2.javax.microedition.lcdui.Display;
import s2.javax.microedition.lcdui.Displayable;
import s2.javax.microedition.lcdui.Form;
import s2.javax.microedition.lcdui.TextField;

// Form for choosing the potential point split preset, custom percents and the
// optional boosters before starting the auto task.
public final class PotentialAllocationPanel extends Form implements CommandListener {
   private final int classId;
   /**
    * Holds the loaded settings' own array, which is saved unchanged whenever the chosen preset is
    * not custom, so the typed fields only count under the custom preset.
    */
   private final int[] initialCustomPercent;
   private final ChoiceGroup presetChoice;
   private final TextField[] customFields;
   private final ChoiceGroup boosterChoice;
   private final Command startCommand;
   private final Command cancelCommand;

   private static final String[] PRESET_CAPTIONS = {
      "Tối ưu theo phái (khuyên dùng)",
      "Dồn hết vào chỉ số chính",
      "Chia đều 4 chỉ số",
      "Tuỳ chỉnh",
   };

   private static final String[] BOOSTER_CAPTIONS = {
      "Kiếm Gỗ +100 Tấn công (75 Lượng, Lv.1-9)",
      "Mặt nạ Jiraiya/Konan +3000 dame, +15% EXP (100 Lượng)",
      "Linh Chi Ngàn Năm x3 EXP (100 Lượng, dùng ở Lv.10)",
   };

   public PotentialAllocationPanel(int classId, PotentialAllocationSettings current) {
      super("Cộng tiềm năng - " + QuestClassChoice.childCaption(classId));
      this.classId = classId;
      this.initialCustomPercent = current.customPercent;

      // A stored preset outside 0 to PRESET_COUNT-1 opens with the school preset selected.
      int sel = (current.preset >= 0 && current.preset < PotentialAllocationPolicy.PRESET_COUNT)
         ? current.preset : PotentialAllocationPolicy.PRESET_SCHOOL;
      this.presetChoice = new ChoiceGroup(
         "Cách cộng điểm tiềm năng", 1, PRESET_CAPTIONS, null);
      presetChoice.setSelectedIndex(sel, true);
      append(presetChoice);

      customFields = new TextField[PotentialAllocationPolicy.STAT_COUNT];
      for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
         customFields[i] = new TextField(
            mResources.potentialStatNames[i] + " % (tuỳ chỉnh)",
            String.valueOf(initialCustomPercent[i]), 3, 2);
         append(customFields[i]);
      }

      this.boosterChoice = new ChoiceGroup(
         "Hỗ trợ Goosho (tuỳ chọn, tốn Lượng)", 2, BOOSTER_CAPTIONS, null);
      boosterChoice.setSelectedIndex(0, current.buyWoodenSword);
      boosterChoice.setSelectedIndex(1, current.buyMask);
      boosterChoice.setSelectedIndex(2, current.buyExpBoost);
      append(boosterChoice);

      // Types 4 and 3 are the MIDP OK and CANCEL command kinds.
      this.startCommand = new Command("Bắt đầu", 4, 0);
      this.cancelCommand = new Command("Huỷ", 3, 0);
      addCommand(startCommand);
      addCommand(cancelCommand);
      setCommandListener(this);
   }

   public static void openFor(int classId) {
      PotentialAllocationSettings current = PotentialAllocationSettings.loadForCurrentCharacter();
      Display.getDisplay(GameMidlet.instance).setCurrent(new PotentialAllocationPanel(classId, current));
   }

   @Override
   public void commandAction(Command cmd, Displayable d) {
      // Any command other than start falls through to the cancel path below.
      if (cmd == startCommand) {
         int preset = presetChoice.getSelectedIndex();
         int[] customToSave = initialCustomPercent;
         if (preset == PotentialAllocationPolicy.PRESET_CUSTOM) {
            int[] typed = readCustomPercents();
            // For example, 30, 30, 30 and 5 sum to 95 and are rejected; a blank field reads as -1
            // and is rejected too.
            if (!PotentialAllocationPolicy.isValidCustomSplit(typed)) {
               ChatActions.addChatPopup(
                  "[NV 1-20] Tổng % tuỳ chỉnh phải đúng 100 (đang nhập "
                  + typed[0] + "+"
                  + typed[1] + "+"
                  + typed[2] + "+"
                  + typed[3]
                  + "), thử lại.");
               return;
            }
            customToSave = typed;
         }

         PotentialAllocationSettings saved = new PotentialAllocationSettings();
         saved.preset = preset;
         saved.customPercent = customToSave;
         saved.buyWoodenSword = boosterChoice.isSelected(0);
         saved.buyMask = boosterChoice.isSelected(1);
         saved.buyExpBoost = boosterChoice.isSelected(2);
         saved.chosenClassId = classId;
         // Saved before the task starts, so the task and later openFor calls see the new choices.
         saved.persistAsCurrentCharacter();

         closeToGame();
         AutoTaskMain.getInstance().start(classId);
         return;
      }
      // Cancel: leave the auto task off and return to the game.
      ChatActions.addChatPopup("[NV 1-20] Đã huỷ, chưa bật tự động nhiệm vụ.");
      closeToGame();
   }

   private void closeToGame() {
      Display.getDisplay(GameMidlet.instance).setCurrent(MotherCanvas.instance);
      MotherCanvas.instance.setFullScreenMode(true);
   }

   /**
    * Unparsable or empty text becomes -1, which the split check rejects because it is negative.
    */
   private int[] readCustomPercents() {
      int[] out = new int[PotentialAllocationPolicy.STAT_COUNT];
      for (int i = 0; i < PotentialAllocationPolicy.STAT_COUNT; i++) {
         try {
            out[i] = Integer.parseInt(customFields[i].getString());
         } catch (Exception e) {
            out[i] = -1;
         }
      }
      return out;
   }
}
