/*
 * Checks the rules beneath the game screen's jobs without a running session, by setting static
 * input and character state directly and calling each part. Menu and Scroll read key and pointer
 * flags from GameCanvas, and KeybindScreen saves to a RecordStore rooted in a temporary directory.
 * CharacterCombat is asked about pairs of PK settings, QuestUpgradePanel stages stones from a
 * hand-built bag, ActionRouter returns gem-panel items, and ChatManager files lines into tabs.
 * GameCanvas input and Char.getMyChar() are static, so each test sets what it reads, and
 * clearInput resets key and pointer flags after every test.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.rms.RecordStore;

/** The rules under the game screen's jobs: menu keys, list picking, key bindings, PK, upgrade staging. */
class ScreenPartsTest {

    @TempDir
    Path rms;

    @AfterEach
    void clearInput() {
        // GameCanvas keeps keys and pointer flags in static fields, so without this reset a key or
        // press left by one test would act on the next test's menu or scroll.
        GameCanvas.clearKeyPressed();
        GameCanvas.isPointerClick = false;
        GameCanvas.isPointerDown = false;
        GameCanvas.hasPointerEvent = false;
        GameCanvas.isPointerJustRelease = false;
        GameCanvas.isPointerJustDown = false;
    }

    @Test
    void theMenuWrapsUpwardsAndTheRightKeyClosesItWithoutAnAction() {
        // Each command's action records its own id, which is the row index i, so ran tells which
        // rows were executed and how many times.
        List<Integer> ran = new ArrayList<>();
        MyVector items = new MyVector();
        for (int i = 0; i < 3; i++) {
            items.addElement(new Command1("c" + i, (id, data) -> ran.add(id), i, null));
        }
        Menu menu = new Menu();
        menu.startAt(items);
        // Index 2 of keyPressed steps up, so from row 0 of three rows the selection wraps to row
        // 2.
        GameCanvas.keyPressed[2] = true;
        menu.updateMenu();
        assertEquals(2, menu.menuSelectedItem, "up from the first row wraps to the last");
        GameCanvas.keyPressed[GameCanvas.KEY_SOFT_RIGHT] = true;
        menu.updateMenu();
        assertFalse(menu.showMenu);
        assertTrue(ran.isEmpty(), "closing runs nothing");

        // After reopening, one step down (index 8) fires row 1 rather than moving on from the
        // earlier selection of 2, which shows that startAt puts the cursor back on row 0.
        menu.startAt(items);
        GameCanvas.keyPressed[8] = true;
        menu.updateMenu();
        GameCanvas.keyPressed[GameCanvas.KEY_FIRE] = true;
        menu.updateMenu();
        assertEquals(List.of(1), ran, "fire runs the selected row once");
        assertFalse(menu.showMenu);
    }

    @Test
    void aClickPicksTheRowUnderItButADragOnlyScrolls() {
        Scroll scroll = new Scroll();
        scroll.setStyle(20, 10, 0, 100, 50, 40, false, 1);
        // The press and the release share y 125, so Scroll sees a click: row 2 is reported while
        // the pointer is down, and again with isFinish on release.
        press(5, 125);
        assertEquals(2, scroll.updateScroll().selected, "pressed on row 2");
        release(5, 125);
        ScrollResult r = scroll.updateScroll();
        assertTrue(r.isFinish);
        assertEquals(2, r.selected);

        // This time the press starts at y 135 and the release comes at y 105, a drag of 30 upward,
        // so nothing is finished and cmy grows by those 30.
        press(5, 135);
        scroll.updateScroll();
        release(5, 105);
        r = scroll.updateScroll();
        assertFalse(r.isFinish, "a drag picks nothing");
        assertEquals(30, scroll.cmy, "the list followed the drag");
        // moveTo is bounded: a target of 190 stops at 160, and 0 is accepted as the top.
        scroll.moveTo(0);
        assertEquals(0, scroll.cmy);
        scroll.moveTo(190);
        assertEquals(160, scroll.cmy, "the last row is brought into view, no further");
    }

    /**
     * Sets both the current and the start position, so a later release is measured from here, and
     * raises the just-down edge while clearing any leftover just-release.
     */
    private static void press(int x, int y) {
        GameCanvas.pointerX = GameCanvas.pointerStartX = x;
        GameCanvas.pointerY = GameCanvas.pointerStartY = y;
        GameCanvas.isPointerDown = true;
        GameCanvas.hasPointerEvent = true;
        GameCanvas.isPointerJustDown = true;
        GameCanvas.isPointerJustRelease = false;
    }

    /**
     * Leaves pointerStartX/Y, isPointerDown and hasPointerEvent as press set them, so Scroll can
     * compare the start with this position to tell a click from a drag.
     */
    private static void release(int x, int y) {
        GameCanvas.pointerX = x;
        GameCanvas.pointerY = y;
        GameCanvas.isPointerJustDown = false;
        GameCanvas.isPointerJustRelease = true;
    }

    @Test
    void aKeyBindsToOneActionAndTheBindingIsKept() {
        // Record stores write into this test's temporary directory, so the saved bindings land
        // there.
        RecordStore.configureRoot(rms);
        // A key belongs to one action at a time: rebinding 'a' to action 3 takes it from action 2,
        // and indexFor returns the keypad index of the action holding the key, or -1 for an
        // unbound key.
        KeybindScreen.bind(2, 'a');
        assertEquals(4, KeybindScreen.indexFor('a'), "action 2 presses keypad left");
        KeybindScreen.bind(3, 'a');
        assertEquals(6, KeybindScreen.indexFor('a'), "binding the key again moves it to the new action");
        assertEquals(-1, KeybindScreen.indexFor('b'));
        // 32 bytes at one int per action means eight actions of four bytes each.
        assertEquals(32, mResources.loadRecordBytes("keybind").length, "one int per action is saved");
    }

    @Test
    void otherPlayersCanBeAttackedOnlyUnderThePkRules() {
        // The own character is static and shared, so every field the PK rule reads is set here:
        // different ids, no kill target (-1) on either side, and testCharId 0.
        Char me = Char.getMyChar();
        Char other = new Char();
        other.charID = 7;
        other.cHp = 100;
        other.killCharId = -1;
        me.charID = 1;
        me.killCharId = -1;
        me.testCharId = 0;
        me.cTypePk = 0;
        assertFalse(CharacterCombat.isMeCanAttackOtherPlayer(other), "nobody fights");
        other.cTypePk = 3;
        assertTrue(CharacterCombat.isMeCanAttackOtherPlayer(other), "a player fighting anyone");
        other.cTypePk = 1;
        assertFalse(CharacterCombat.isMeCanAttackOtherPlayer(other), "fighting alone");
        me.cTypePk = 1;
        assertTrue(CharacterCombat.isMeCanAttackOtherPlayer(other), "both fighting");
        // Values 4 and 5 are opposite sides, while equal values 4 and 4 are the same side.
        me.cTypePk = 4;
        other.cTypePk = 5;
        assertTrue(CharacterCombat.isMeCanAttackOtherPlayer(other), "opposite sides");
        other.cTypePk = 4;
        assertFalse(CharacterCombat.isMeCanAttackOtherPlayer(other), "the same side");
        // Both are still on side 4, yet a kill target equal to my charID makes the other
        // attackable, so that rule outranks the same-side rule; zero HP then overrides even this.
        other.killCharId = 1;
        assertTrue(CharacterCombat.isMeCanAttackOtherPlayer(other), "who swore to kill me");
        other.cHp = 0;
        assertFalse(CharacterCombat.isMeCanAttackOtherPlayer(other), "never the dead");
    }

    @Test
    void theUpgradePanelStagesTheFewestStonesAndRefusesWhatDoesNotFit() {
        // Stone values by template id: ids 10, 11 and 12 are worth 10, 40 and 200, and every other
        // id is worth 0.
        int[] values = new int[20];
        values[10] = 10;
        values[11] = 40;
        values[12] = 200;
        Item target = item(0, 1);
        // Slot 0 holds the target; slots 1, 3 and 5 hold 10-value stones, slot 2 the 40 and slot 4
        // the 200.
        Item[] bag = {target, item(10, 26), item(11, 26), item(10, 26), item(12, 26), item(10, 26)};
        // observe compares its result against the own character's bag array, so the inventory must
        // hold this same array.
        Char.getMyChar().inv = new Inventory();
        Char.getMyChar().inv.arrItemBag = bag;
        QuestUpgradePanel panel = new QuestUpgradePanel();

        // For a need of 45, the 40 is taken first and the 10 from slot 1 covers the remaining 5,
        // for a total of 50; percent is 50 * 100 / 45 = 111 after truncation.
        assertEquals(0, panel.stage(bag, target, 45, values));
        assertEquals(2, panel.stoneCount(), "40 then the smallest that reaches the last 5");
        assertEquals(111, panel.percent());
        assertNull(bag[2], "staged stones leave the bag");
        // Return codes seen in this test: 0 staged, 1 busy, 2 not enough in total, 3 too far over,
        // 5 target missing.
        assertEquals(1, panel.stage(bag, target, 45, values), "busy while staged");
        assertEquals(0, panel.observe(target), "no answer yet");
        panel.unstage(bag);
        assertTrue(bag[1] != null && bag[2] != null, "back in their slots");

        // All five stones sum to 10 + 40 + 10 + 200 + 10 = 270, which is short of 400.
        assertEquals(2, panel.stage(bag, target, 400, values), "all stones are not enough");
        assertEquals(3, panel.stage(new Item[] {target, item(12, 26)}, target, 50, values), "one stone overshoots");
        assertEquals(5, panel.stage(bag, item(0, 1), 45, values), "the target must be in the bag");

        assertEquals(0, panel.stage(bag, target, 45, values));
        // clone gives a distinct array holding the same items; observe counts that new array as
        // the answer, while reconcile with the staged array itself leaves the abandoned wait open.
        Item[] answer = bag.clone();
        Char.getMyChar().inv.arrItemBag = answer;
        assertEquals(1, panel.observe(target), "a new bag is the answer");
        panel.abandon();
        assertTrue(panel.isAwaitingAbandoned());
        panel.reconcile(bag);
        assertTrue(panel.isAwaitingAbandoned(), "the staged bag is no answer");
        panel.reconcile(answer);
        assertFalse(panel.isAwaitingAbandoned());
        // For a target of type 1 the third array decides, so its single entry, 10, is returned.
        assertEquals(10, QuestUpgradePanel.tableValue(target, new int[] {1}, new int[] {2}, new int[] {10}),
                "a weapon reads the third table at its level");
    }

    @Test
    void theGemPanelsSlotsGoBackToTheBagAndABoxCellShowsItsItem() {
        ScreenLifecycle.init();
        GameScr screen = GameScr.gI();
        Item gem = item(0, 27);
        Item sword = item(1, 1);
        Item crystal = item(2, 26);
        Item stored = item(3, 16);
        stored.expires = -1;
        for (Item it : new Item[] {gem, sword, crystal}) {
            // Each indexUI equals the template id (0, 1 or 2), so each item returns to that index
            // of the four-slot bag and slot 3 stays empty.
            it.indexUI = it.template.id;
        }
        Char.getMyChar().inv = new Inventory();
        Char.getMyChar().inv.arrItemBag = new Item[4];
        Char.getMyChar().inv.arrItemBox = new Item[] {stored};
        GameScr.itemSplit = gem;
        GameScr.itemUpGrade = sword;
        GameScr.arrItemUpGrade = new Item[] {crystal};
        GameScr.isPaintGiaoDo = true;
        GameScr.indexSelect = 0;
        // The three action ids run in turn with the gem panel shown; together they empty
        // itemSplit, itemUpGrade and the first material slot.
        for (int id : new int[] {338, 344, 345}) {
            ActionRouter.performAction(screen, id, null);
        }
        assertArrayEquals(new Item[] {gem, sword, crystal, null}, Char.getMyChar().inv.arrItemBag,
                "the gem, the item and the material are back in their bag slots");
        assertTrue(GameScr.itemSplit == null && GameScr.itemUpGrade == null && GameScr.arrItemUpGrade[0] == null);

        // With the gem panel off and indexSelect 0, action 11111 reads box cell 0, which holds
        // stored.
        GameScr.isPaintGiaoDo = false;
        ActionRouter.performAction(screen, 11111, null);
        assertSame(stored, screen.itemFocus, "Xem on a box cell shows the box's item");
        assertTrue(GameScr.isPaintItemInfo);
    }

    /**
     * Builds an item with only a fresh template carrying the id and type; all other fields keep
     * their defaults.
     */
    private static Item item(int id, int type) {
        Item item = new Item();
        item.template = new ItemTemplate();
        item.template.id = (short) id;
        item.template.type = type;
        return item;
    }

    @Test
    void chatLinesGoToTheTabOfTheirTarget() {
        // ChatManager is a singleton, so clear drops tabs left by other tests before the tab order
        // is checked.
        ChatManager.clear();
        ChatManager m = ChatManager.gI();
        m.addChat(Controller.TAB_PARTY, "An", "hi");
        m.addChat("Binh", "Binh", "xin chao");
        assertEquals(0, m.getCurrentChatTab().type, "the zone tab comes first");
        assertEquals(1, m.tab(Controller.TAB_PARTY).type);
        assertEquals(2, m.tab("Binh").type, "a player's name is a private talk");
        assertEquals("c1@Binh : xin chao", m.tab("Binh").lines.elementAt(0));
        // Tabs are looked up by target name and reused, so all lines for one target share a single
        // tab.
        assertSame(m.tab("Binh"), m.tab("Binh"));
    }
}
