package s1;

/**
 * Context menus and the default soft-key commands of the game screen: the main menu of the
 * menu key, the menu of a focused player, the revive menu of a dead character, the skill slot
 * menu of the info panel.
 */
public class ContextMenus {
    /** The actions of a focused player, in PlayerActions.performCharFocusAction's numbering. */
    private static final String[] CHAR_ACTIONS = {
        null, "Mời vào nhóm", "Giao dịch", "Thách đấu", "Cừu sát", "Hồi sinh", "Kết bạn", "Xem thông tin",
        "Mời vào gia tộc", "Xin vào gia tộc", "Đánh dấu"
    };

    /** The world's soft keys: the menu, the focus key, and the revive menu while dead. */
    public static void restoreDefaultCommands(GameScr screen) {
        screen.left = screen.defaultLeftCommand;
        screen.right = screen.defaultRightCommand;
        Char me = Char.getMyChar();
        // While the character is dead by HP or in either of these states, the centre key offers
        // the revive menu; otherwise it stays empty.
        screen.center = me.cHp <= 0 || me.statusMe == 14 || me.statusMe == 5 ? screen.cmdDead : null;
    }

    /** The menu key: the panels of the own character and the world, the settings, leaving. */
    static void openMainMenu(GameScr screen) {
        MyVector menu = new MyVector();
        menu.addElement(new Command1(mResources.menuTabs[0], ActionRouter.OPEN_BAG));
        menu.addElement(new Command1(mResources.menuTabs[1], ActionRouter.OPEN_SKILLS));
        menu.addElement(new Command1("Nhiệm vụ", ActionRouter.OPEN_TASK));
        menu.addElement(new Command1("Nhóm", ActionRouter.OPEN_TEAM));
        menu.addElement(new Command1("Bạn bè", ActionRouter.OPEN_FRIENDS));
        menu.addElement(new Command1("Người chơi quanh đây", ActionRouter.OPEN_CHARS));
        menu.addElement(new Command1("Gia tộc", ActionRouter.OPEN_CLAN));
        menu.addElement(new Command1(mResources.changeZoneCaption, ActionRouter.OPEN_ZONE));
        menu.addElement(new Command1("Tin nhắn", ActionRouter.OPEN_MESSAGES));
        menu.addElement(new Command1("Chat", ActionRouter.OPEN_CHAT));
        menu.addElement(new Command1(mResources.enemiesMenuCaption, ActionRouter.OPEN_ENEMIES));
        menu.addElement(new Command1("Tự động", ActionRouter.OPEN_AUTO));
        menu.addElement(new Command1("Lọc đồ", ActionRouter.OPEN_FILTER));
        // The display entry comes ready-made from DisplayMenu, with its own action.
        menu.addElement(DisplayMenu.getInstance().entry());
        menu.addElement(new Command1("Gán phím", ActionRouter.OPEN_KEYS));
        menu.addElement(new Command1("Hướng dẫn", ActionRouter.OPEN_HELP));
        menu.addElement(new Command1("Gửi chẩn đoán", DiagSend.ACTION_ID));
        menu.addElement(new Command1("Thoát", ActionRouter.EXIT));
        GameCanvas.menu.startAt(menu);
    }

    /** The menu of the focused player: party, trade, duel, friends, clan, private chat. */
    static void openCharMenu(GameScr screen) {
        Char c = Char.getMyChar().charFocus;
        if (c == null) {
            return;
        }
        MyVector menu = new MyVector();
        // Starts at 1 because entry 0 is null, so each index is the action number
        // performCharFocusAction expects.
        for (int i = 1; i < CHAR_ACTIONS.length; i++) {
            // Holds the character focused now, so a later focus change does not retarget the
            // entry.
            menu.addElement(new Command1(CHAR_ACTIONS[i], ActionRouter.CHAR_ACTION, new Object[] {Integer.valueOf(i), c}));
        }
        // Passes the player's name, which becomes the private tab's title.
        menu.addElement(new Command1("Chat riêng", ActionRouter.PRIVATE_CHAT, c.cName));
        GameCanvas.menu.startAt(menu);
    }

    /** A dead character's choice: back to the village, or up on the spot. */
    static void openReviveMenu() {
        MyVector menu = new MyVector();
        menu.addElement(new Command1("Về làng", ActionRouter.RETURN_TOWN));
        menu.addElement(new Command1("Hồi sinh tại chỗ", ActionRouter.WAKE_UP));
        GameCanvas.menu.startAt(menu);
    }

    /** Where to put a skill of the info panel: a button of the skill bar or a shortcut key. */
    static void openSkillSlotMenu(Skill skill) {
        // Nothing opens without a skill or while the on-screen slots are not set.
        if (skill == null || SkillShortcuts.onScreenSkill == null) {
            return;
        }
        MyVector menu = new MyVector();
        for (int i = 0; i < SkillShortcuts.onScreenSkill.length; i++) {
            menu.addElement(new Command1("Ô " + (i + 1), ActionRouter.SKILL_SLOT,
                    new Object[] {skill, SkillShortcuts.onScreenSkill, Integer.valueOf(i)}));
        }
        for (int i = 0; i < SkillShortcuts.keySkill.length; i++) {
            // The label digit is '0' plus KEYPAD[5 + i]; a value of 7 reads "Phím 7".
            menu.addElement(new Command1("Phím " + (char) ('0' + KeybindScreen.KEYPAD[5 + i]), ActionRouter.SKILL_SLOT,
                    new Object[] {skill, SkillShortcuts.keySkill, Integer.valueOf(i)}));
        }
        GameCanvas.menu.startAt(menu);
    }

    /** Puts the skill of a slot-menu entry ({skill, slots, index}) into its slot. */
    static void setSkillSlot(Object[] entry) {
        Skill[] slots = (Skill[]) entry[1];
        int index = ((Integer) entry[2]).intValue();
        // Removes the skill from every slot of the same array first, so it sits in one slot there.
        // Example: moving it from slot 2 to slot 0 empties slot 2.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == entry[0]) {
                slots[i] = null;
            }
        }
        // Overwrites any skill that held the target slot.
        slots[index] = (Skill) entry[0];
    }

    /** The lines of a character's detail: name, class, level, HP, MP, experience, points. */
    static String charDetail(Char c) {
        // A null character gives an empty text.
        if (c == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        b.append(c.cName).append('\n');
        // The class line is left out when the class or its name is null.
        if (c.nClass != null && c.nClass.name != null) {
            b.append(c.nClass.name).append('\n');
        }
        b.append("Cấp ").append(c.clevel).append('\n');
        b.append("HP ").append(c.cHp).append('/').append(c.cMaxHp).append('\n');
        b.append("MP ").append(c.cMP).append('/').append(c.cMaxMP).append('\n');
        // Only the experience goes through formatNumber; the other numbers print as they are.
        b.append("Kinh nghiệm ").append(HudStats.formatNumber(c.cExp)).append('\n');
        b.append("Tiềm năng ").append(c.pPoint).append(", kỹ năng ").append(c.sPoint);
        return b.toString();
    }

    /** The main task's title, detail, step and count as a message. */
    static String taskText(Char me) {
        Task t = me.taskMaint;
        if (t == null) {
            return "Chưa có nhiệm vụ.";
        }
        StringBuilder b = new StringBuilder();
        if (t.rawTitle != null) {
            b.append(t.rawTitle).append('\n');
        }
        // The detail tells where the task is taken and handed in.
        for (String line : t.details) {
            b.append(line).append('\n');
        }
        // The step shows only when the index lies within subNames. The count shows only when that
        // step has a positive target, e.g. "(3/10)".
        if (t.subNames != null && t.index >= 0 && t.index < t.subNames.length) {
            b.append(t.subNames[t.index]);
            if (t.counts != null && t.index < t.counts.length && t.counts[t.index] > 0) {
                b.append(" (").append(t.count).append('/').append(t.counts[t.index]).append(')');
            }
        }
        return b.toString();
    }
}
