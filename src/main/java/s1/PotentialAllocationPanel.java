/*
 * Shows a form where the player chooses how the task 1-20 run spends potential points and which
 * Goosho boosters it may buy. The form then either saves the choices and starts the auto-quest
 * run, or cancels. The constructor fills the preset choice, four percentage fields and the booster
 * checkboxes from saved settings. commandAction validates a Custom split, writes a new settings
 * object, returns to the game canvas and starts AutoTaskMain for the class. An invalid Custom
 * split only shows a chat popup and leaves the form open.
 */
package s1;

import s1.javax.microedition.lcdui.ChoiceGroup;
import s1.javax.microedition.lcdui.Command;
import s1.javax.microedition.lcdui.CommandListener;
import s1.javax.microedition.lcdui.Display;
import s1.javax.microedition.lcdui.Displayable;
import s1.javax.microedition.lcdui.Form;
import s1.javax.microedition.lcdui.TextField;

/**
 * Form for the task 1-20 potential allocation. Lets the player pick a preset
 * allocation policy, four percentage fields (used only by the "Tu\u1ef3 ch\u1ec9nh"
 * preset) and the opt-in Goosho booster toggles, then starts the auto-quest run.
 *
 * Settings are persisted per character via PotentialAllocationSettings.
 */
public final class PotentialAllocationPanel extends Form implements CommandListener {
    /**
     * The selected index is saved directly as the preset, so entry positions must stay aligned
     * with the PRESET_* values 0 to 3.
     */
    private static final String[] PRESET_CAPTIONS = {
            "T\u1ed1i \u01b0u theo ph\u00e1i (khuy\u00ean d\u00f9ng)",
            "D\u1ed3n h\u1ebft v\u00e0o ch\u1ec9 s\u1ed1 ch\u00ednh",
            "Chia \u0111\u1ec1u 4 ch\u1ec9 s\u1ed1",
            "Tu\u1ef3 ch\u1ec9nh"
    };

    /**
     * Elements 0, 1 and 2 map to buyWoodenSword, buyMask and buyExpBoost, both when the form is
     * filled and when it is saved.
     */
    private static final String[] BOOSTER_CAPTIONS = {
            "Ki\u1ebfm G\u1ed7 +100 T\u1ea5n c\u00f4ng (75 L\u01b0\u1ee3ng, Lv.1-9)",
            "M\u1eb7t n\u1ea1 Jiraiya/Konan +3000 dame, +15% EXP (100 L\u01b0\u1ee3ng)",
            "Linh Chi Ng\u00e0n N\u0103m x3 EXP (100 L\u01b0\u1ee3ng, d\u00f9ng \u1edf Lv.10)"
    };

    private final int classId;
    /**
     * Holds the loaded settings' own array, which is saved back unchanged unless a valid Custom
     * split replaces it.
     */
    private final int[] initialCustomPercent;
    private final ChoiceGroup presetChoice;
    private final TextField[] customFields = new TextField[4];
    private final ChoiceGroup boosterChoice;
    private final Command startCommand;
    private final Command cancelCommand;

    public PotentialAllocationPanel(int classId, PotentialAllocationSettings current) {
        super("C\u1ed9ng ti\u1ec1m n\u0103ng - " + QuestClassChoice.childCaption(classId));
        this.classId = classId;
        this.initialCustomPercent = current.customPercent;

        // A stored preset that is out of range, such as -1 or 7, falls back to PRESET_SCHOOL so
        // that setSelectedIndex receives a valid index.
        int selectedPreset = current.preset >= 0 && current.preset < PotentialAllocationPolicy.PRESET_COUNT
                ? current.preset : PotentialAllocationPolicy.PRESET_SCHOOL;
        this.presetChoice = new ChoiceGroup("C\u00e1ch c\u1ed9ng \u0111i\u1ec3m ti\u1ec1m n\u0103ng", ChoiceGroup.EXCLUSIVE,
                PRESET_CAPTIONS, null);
        this.presetChoice.setSelectedIndex(selectedPreset, true);
        append(presetChoice);

        // Reads four entries, so the loaded settings must carry at least four custom percentages.
        int[] initialPercents = initialCustomPercent;
        for (int i = 0; i < 4; i++) {
            // A numeric field of size 3 still accepts empty text, and readCustomPercents turns
            // that into -1.
            customFields[i] = new TextField(mResources.potentialNames[i] + " % (tu\u1ef3 ch\u1ec9nh)",
                    String.valueOf(initialPercents[i]), 3, TextField.NUMERIC);
            append(customFields[i]);
        }

        this.boosterChoice = new ChoiceGroup(
                "H\u1ed7 tr\u1ee3 Goosho (tu\u1ef3 ch\u1ecdn, t\u1ed1n L\u01b0\u1ee3ng)",
                ChoiceGroup.MULTIPLE, BOOSTER_CAPTIONS, null);
        boosterChoice.setSelectedIndex(0, current.buyWoodenSword);
        boosterChoice.setSelectedIndex(1, current.buyMask);
        boosterChoice.setSelectedIndex(2, current.buyExpBoost);
        append(boosterChoice);

        this.startCommand = new Command("B\u1eaft \u0111\u1ea7u", Command.OK, 0);
        this.cancelCommand = new Command("Hu\u1ef7", Command.CANCEL, 0);
        addCommand(startCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /** Opens the panel with the current character's saved settings. */
    public static void openFor(int classId) {
        PotentialAllocationSettings current = PotentialAllocationSettings.loadForCurrentCharacter();
        Display.getDisplay(GameMidlet.instance).setCurrent(new PotentialAllocationPanel(classId, current));
    }

    @Override
    public void commandAction(Command cmd, Displayable source) {
        // Any other command, including cancelCommand, falls through to the cancel path below.
        if (cmd == startCommand) {
            int preset = presetChoice.getSelectedIndex();
            // For a preset other than Custom, the typed fields are ignored and the previous
            // percentages are kept. Switching preset therefore keeps a saved Custom split.
            int[] percentsToSave = initialCustomPercent;
            if (preset == PotentialAllocationPolicy.PRESET_CUSTOM) {
                int[] typed = readCustomPercents();
                // For example, typing 40, 30, 20 and 5 sums to 95, so the split is rejected and
                // all four values are shown in the popup.
                if (!PotentialAllocationPolicy.isValidCustomSplit(typed)) {
                    ChatActions.addChatPopup(
                            "[NV 1-20] T\u1ed5ng % tu\u1ef3 ch\u1ec9nh ph\u1ea3i \u0111\u00fang 100 ("
                            + "\u0111ang nh\u1eadp " + typed[0] + "+" + typed[1] + "+" + typed[2]
                            + "+" + typed[3] + "), th\u1eed l\u1ea1i.");
                    return; // keep the form open; don't start, don't save
                }
                percentsToSave = typed;
            }
            PotentialAllocationSettings settings = new PotentialAllocationSettings();
            settings.preset = preset;
            settings.customPercent = percentsToSave;
            settings.buyWoodenSword = boosterChoice.isSelected(0);
            settings.buyMask = boosterChoice.isSelected(1);
            settings.buyExpBoost = boosterChoice.isSelected(2);
            settings.chosenClassId = classId;
            // The choices are stored before the canvas comes back and before the run for classId
            // is started.
            settings.persistAsCurrentCharacter();
            closeToGame();
            AutoTaskMain.getInstance().start(classId);
            return;
        }
        ChatActions.addChatPopup("[NV 1-20] \u0110\u00e3 hu\u1ef7, ch\u01b0a b\u1eadt t\u1ef1 \u0111\u1ed9ng nhi\u1ec7m v\u1ee5.");
        closeToGame();
    }

    private void closeToGame() {
        // Shared by the start and cancel paths: the game canvas is shown again and full-screen
        // mode is restored.
        Display.getDisplay(GameMidlet.instance).setCurrent(MotherCanvas.instance);
        MotherCanvas.instance.setFullScreenMode(true);
    }

    /**
     * Returns four values in stat order. A field that does not parse as an int becomes -1, and
     * isValidCustomSplit rejects it because it is below 0.
     */
    private int[] readCustomPercents() {
        int[] percents = new int[4];
        for (int i = 0; i < 4; i++) {
            try {
                percents[i] = Integer.parseInt(customFields[i].getString());
            } catch (Exception ex) {
                percents[i] = -1;
            }
        }
        return percents;
    }
}
