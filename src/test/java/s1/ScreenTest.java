/*
 * Drives a full game session through GameRig: a new character logs in and stands in a map. Each
 * test then gives keys, pointer events or direct ActionRouter calls, and polls with rig.await
 * until the expected game state appears. The rig, its record directory and the character are
 * created once for the class, so all tests share one session and close every panel they open with
 * the close key. Game state is read and changed through rig.onGame. talkTo and throughTheExitTo
 * place the character beside an NPC or on a map exit, and Quads records where painted quads land
 * instead of drawing them.
 */
package s1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import s1.javax.microedition.lcdui.Graphics;

/** The game screen's jobs on the stand-in, driven by keys as the player gives them. */
class ScreenTest {

    @TempDir
    static Path rms;

    private static GameRig rig;

    @BeforeAll
    static void enterTheGame() throws IOException {
        // Every test after this acts as the character manhinh, which is the name
        // rig.gameServer.give targets.
        rig = GameRig.start(rms);
        rig.enterWithNewCharacter("manhinh", "manhinh");
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr && Char.getMyChar().statusMe == 1),
                "standing in the map");
    }

    @AfterAll
    static void stop() {
        rig.close();
    }

    @Test
    void aMenuCommandPickedRunsItsAction() {
        // Key codes used across the class, as the assertions show: -6 opens the menu, -2 steps one
        // row down, -5 picks, -7 closes.
        rig.key(-6);
        assertTrue(rig.await(() -> GameCanvas.menu.showMenu), "the menu key opens the menu");
        // Row 7 is the zone change: its action asks the server for the zones, which open their panel.
        for (int i = 0; i < 7; i++) {
            rig.key(-2);
        }
        rig.key(-5);
        // The panel counts as shown only once zoneCharCounts has arrived as well.
        assertTrue(rig.await(() -> GameScr.isPaintZone && GameScr.gI().zoneCharCounts != null), "the zone panel");
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    @Test
    void chatTextBecomesItsRequest() throws IOException {
        List<Message> sent = new ArrayList<>();
        // The live session is swapped for one that only records outgoing messages; real is put
        // back in finally so later tests reach the server again.
        Session_ME real = rig.onGame(() -> {
            Session_ME live = Session_ME.instance;
            Session_ME.instance = new Session_ME() {
                @Override
                public void sendMessage(Message m) {
                    sent.add(m);
                }
            };
            return live;
        });
        try {
            for (char c : "chao ca nha".toCharArray()) {
                // Typed characters fill the chat line, and key 10 submits it.
                rig.key(c);
            }
            rig.key(10);
            // Command 70 is the message the test treats as zone chat, and its payload starts with
            // the text as a UTF string.
            Message chat = rig.onGame(() -> sent.stream().filter(m -> m.command() == 70).findFirst().orElse(null));
            assertTrue(chat != null, "a zone chat went out");
            assertEquals("chao ca nha", new DataInputStream(new ByteArrayInputStream(chat.getData())).readUTF());
            assertTrue(rig.onGame(() -> !ChatTextField.gI().isShow), "the line closed");

            // A utility command is run, not said.
            boolean hud = rig.onGame(() -> HudStats.getInstance().isActive());
            // Cleared so the zone chat sent above is not counted against the hud command.
            sent.clear();
            for (char c : "hud".toCharArray()) {
                rig.key(c);
            }
            rig.key(10);
            // Compared with the state read before typing, so the check holds whichever way the HUD
            // started.
            assertEquals(!hud, (boolean) rig.onGame(() -> HudStats.getInstance().isActive()), "hud toggled");
            assertTrue(rig.onGame(() -> sent.stream().noneMatch(m -> m.command() == 70)), "nothing said");
        } finally {
            rig.onGame(() -> {
                Session_ME.instance = real;
            });
        }
    }

    @Test
    void theMessagePanelsArrowsWalkThroughTheChatTabs() {
        rig.onGame(() -> {
            // A party line is added first so that the party tab exists for the right arrow to
            // reach.
            ChatManager.gI().addChat(Controller.TAB_PARTY, "An", "hi");
            ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_MESSAGES, null);
        });
        rig.key(-4);
        // -4 moves to the next tab and -3 to the previous one; alertTitle names the tab shown.
        assertEquals(Controller.TAB_PARTY, rig.onGame(() -> GameScr.gI().alertTitle), "right shows the next tab");
        rig.key(-3);
        assertEquals(Controller.TAB_PUBLIC, rig.onGame(() -> GameScr.gI().alertTitle), "left the one before");
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    @Test
    void anNpcsWordsWaitUntilThePlayerClosesThem() {
        // The popup is installed directly as the current one; expired() turning true means its
        // display time is over, while the popup itself must stay.
        ChatPopup words = rig.onGame(() -> ChatPopup.currentPopup = new ChatPopup("Chào con"));
        assertTrue(rig.await(words::expired), "a passing bubble would be gone by now");
        int frame = rig.onGame(() -> GameCanvas.frameCount);
        // Two more frames after expiry give the game loop the chance to drop the popup if it
        // would.
        rig.await(() -> GameCanvas.frameCount > frame + 2);
        assertSame(words, rig.onGame(() -> ChatPopup.currentPopup), "the words still wait");
        rig.key(-5);
        assertTrue(rig.await(() -> ChatPopup.currentPopup == null), "fire closes them");
    }

    @Test
    void theInfoPanelClosesItsMountTabTakesAClickAndTheClanPanelAsksForItsMembers() {
        rig.onGame(() -> ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_BAG, null));
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "the bag's Đóng closes it");

        // indexMenu 5 makes doMiniMenuInforMe open the mount tab; slot 2's corner plus 2 is a
        // point inside that slot.
        int[] slot = rig.onGame(() -> {
            ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_BAG, null);
            GameScr.indexMenu = 5;
            PanelLifecycle.doMiniMenuInforMe(GameScr.gI());
            return new int[] {GameScr.gI().infoSlotX[2] + 2, GameScr.gI().infoSlotY[2] + 2};
        });
        int frame = rig.onGame(() -> GameCanvas.frameCount);
        int zoom = mGraphics.zoomLevel;
        // The pointer is given straight to the canvas, scaled by zoomLevel, while the slot
        // positions are in unzoomed game units.
        MotherCanvas.instance.tCanvas.pointerPressed(slot[0] * zoom, slot[1] * zoom);
        MotherCanvas.instance.tCanvas.pointerReleased(slot[0] * zoom, slot[1] * zoom);
        // Waiting two frames lets the game loop handle both the press and the release before the
        // selection is read.
        rig.await(() -> GameCanvas.frameCount > frame + 1);
        assertEquals(2, (int) rig.onGame(() -> GameScr.indexSelect), "the mount tab's slot took the click");
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");

        // Asked of nobody, the stand-in's seeded clan takes the character.
        rig.onGame(() -> SocialRequests.clanPlease(Session_ME.getInstance(), 0));
        assertTrue(rig.await(() -> Char.myClan != null), "in a clan");
        rig.onGame(() -> ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_CLAN, null));
        // -4 switches to the members' tab, whose opening fills vClan.
        rig.key(-4);
        assertTrue(rig.await(() -> GameScr.vClan.size() > 0), "the members' tab asks for the members");
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    @Test
    void theHeraldGivesTheTaskTheInfoTabShowsTheOwnStatsAndTheSmithsPanelsRun() {
        // The info tab asks the server for the own player as it opens.
        rig.onGame(() -> {
            // indexMenu 3 picks the info tab; closing it right after leaves currentCharViewInfo on
            // the own character, which the later assertSame relies on.
            ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_BAG, null);
            GameScr.indexMenu = 3;
            PanelLifecycle.doMiniMenuInforMe(GameScr.gI());
        });
        rig.key(-7);
        // NPC 54 is the herald; -5 picks its first row.
        talkTo(54);
        rig.key(-5);
        assertTrue(rig.await(() -> Char.getMyChar().taskMaint.index == 0), "the herald's first row takes the task");
        assertSame(rig.onGame(Char::getMyChar), rig.onGame(() -> GameScr.currentCharViewInfo), "the own stats stay shown");
        assertTrue(rig.await(() -> ChatPopup.currentPopup != null), "the herald's words");
        rig.key(-5);

        // Nâng cấp, Luyện đá and Ghép đá open the client's own panels.
        BooleanSupplier[] panels = {() -> GameScr.isPaintUpGrade, () -> GameScr.isPaintUpPearl, () -> GameScr.isPaintGiaoDo};
        // Row r of the smith's (NPC 6) menu is reached with r steps down; each panel is closed
        // before the next talk.
        for (int row = 0; row < panels.length; row++) {
            talkTo(6);
            for (int i = 0; i < row; i++) {
                rig.key(-2);
            }
            rig.key(-5);
            assertTrue(rig.await(panels[row]), "the smith's row " + row + " opens its panel");
            rig.key(-7);
            assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
        }

        // The crystal merge: four first-tier crystals, picked from the bag, make a second-tier one.
        rig.gameServer.give("manhinh", 0, 4);
        // give adds four items of template 0 to the character, and the wait lasts until they show
        // up in the bag.
        assertTrue(rig.await(() -> Char.findItem(0) != null), "the crystals");
        talkTo(6);
        rig.key(-2);
        rig.key(-5);
        assertTrue(rig.await(() -> GameScr.isPaintUpPearl));
        rig.onGame(() -> {
            GameScr.indexMenu = 1;
            // The loop ends only when no template-0 item is left in the bag, so each run of 11109
            // has to take the selected crystal out of it.
            for (Item it; (it = Char.findItem(0)) != null; ) {
                GameScr.indexSelect = it.indexUI;
                ActionRouter.performAction(GameScr.gI(), 11109, null);
            }
            ActionRouter.performAction(GameScr.gI(), 11062, null);
        });
        // After -6, success is seen as an item of template 1 appearing in the bag.
        rig.key(-6);
        assertTrue(rig.await(() -> Char.findItem(1) != null), "merged into the next tier");
        rig.key(-5);
    }

    @Test
    void theGemInlayPanelShowsThePickedGemAndItemInTheirSlots() {
        rig.gameServer.give("manhinh", 650, 1);
        rig.gameServer.give("manhinh", 100, 1);
        assertTrue(rig.await(() -> Char.findItem(650) != null && Char.findItem(100) != null), "a gem and a sword");
        talkTo(6);
        // Two steps down reach the smith's third row, Ghép đá.
        rig.key(-2);
        rig.key(-2);
        rig.key(-5);
        assertTrue(rig.await(() -> GameScr.isPaintGiaoDo), "Ghép đá");
        Item gem = rig.onGame(() -> Char.findItem(650));
        Item sword = rig.onGame(() -> Char.findItem(100));
        List<float[]> quads = rig.onGame(() -> {
            // With indexMenu 1, action 337 runs once for the gem and once for the sword; indexMenu
            // goes back to 0 before painting.
            GameScr.indexMenu = 1;
            for (Item it : new Item[] {gem, sword}) {
                GameScr.indexSelect = it.indexUI;
                ActionRouter.performAction(GameScr.gI(), 337, null);
            }
            GameScr.indexMenu = 0;
            Quads batch = new Quads();
            // A 1x1 texture backs the Graphics, and the surface is the screen size times
            // zoomLevel, so the recorded corners are in zoomed pixels.
            Texture white = new Texture(1, 1, Pixmap.Format.RGBA8888);
            int z = mGraphics.zoomLevel;
            batch.begin();
            Paint.paintPanels(GameScr.gI(), new mGraphics(new Graphics(batch, white, GameCanvas.screenWidth * z,
                    GameCanvas.screenHeight * z, 1)));
            batch.end();
            batch.dispose();
            white.dispose();
            // corners is a plain list owned by Quads, so it can still be read after dispose.
            return batch.corners;
        });
        assertSame(gem, rig.onGame(() -> GameScr.itemSplit), "the gem in slot 0");
        assertSame(sword, rig.onGame(() -> GameScr.itemUpGrade), "the sword in slot 1");
        // Each slot, where CommandBar takes its touch, shows its item (letters or icon).
        int z = mGraphics.zoomLevel;
        for (int slotX : new int[] {45, 100}) {
            int x = (rig.onGame(() -> GameScr.popupX) + slotX) * z;
            int y = (rig.onGame(() -> GameScr.popupY) + 32) * z;
            // A slot counts as painted when any quad's first corner lies in the zoomed 29 by 29
            // square starting at popupX + slotX and popupY + 32.
            assertTrue(quads.stream().anyMatch(q -> q[0] >= x && q[0] < x + 29 * z && q[1] >= y && q[1] < y + 29 * z),
                    "slot at x + " + slotX + " shows its item");
        }
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    @Test
    void anItemTakenOutOfTheBoxIsBackInTheBag() {
        // Two items are stored so that the box's first cell, the first item put in, holds template
        // 95.
        rig.gameServer.give("manhinh", 95, 1);
        rig.gameServer.give("manhinh", 97, 1);
        assertTrue(rig.await(() -> Char.findItem(95) != null && Char.findItem(97) != null), "two items");
        talkTo(5);
        rig.key(-5);
        assertTrue(rig.await(() -> GameScr.isPaintBox), "Rương đồ");
        rig.onGame(() -> {
            GameScr.indexMenu = 1;
            for (int id : new int[] {95, 97}) {
                // With indexMenu 1, action 11113 moves the selected bag item into the box.
                GameScr.indexSelect = Char.findItem(id).indexUI;
                ActionRouter.performAction(GameScr.gI(), 11113, null);
            }
        });
        assertTrue(rig.await(() -> Char.findItem(95) == null && Char.findItem(97) == null), "both in the box");
        // The box's first tab, down into its first cell (the first item put in), and its "Lấy ra".
        rig.onGame(() -> {
            // Back on the box list (indexMenu 0) and its first tab before any keys are given.
            GameScr.indexMenu = 0;
            GameScr.indexTitle = 0;
        });
        rig.key(-2);
        rig.key(-6);
        assertTrue(rig.await(() -> GameCanvas.menu.showMenu), "Lấy ra opens its menu");
        rig.key(-5);
        assertTrue(rig.await(() -> Char.findItem(95) != null && Arrays.stream(Char.getMyChar().inv.arrItemBox)
                .noneMatch(it -> it != null && it.template.id == 95)), "back in the bag, gone from the box");
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    @Test
    void aSaleQuantityLeftEmptyIsToldInvalid() {
        // Three potions make a stack, since the menu walked below is the stack menu.
        rig.gameServer.give("manhinh", 13, 3);
        assertTrue(rig.await(() -> Char.findItem(13) != null && Char.findItem(13).quantity > 1), "a stack of potions");
        rig.onGame(() -> {
            ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_BAG, null);
            GameScr.indexSelect = Char.findItem(13).indexUI;
            ActionRouter.performAction(GameScr.gI(), ActionRouter.BAG_ITEM_MENU, null);
        });
        // A stack's menu: Dùng, the auto-use and filter toggles, Mở all, Tách, then Bán at row 5.
        for (int i = 0; i < 5; i++) {
            rig.key(-2);
        }
        rig.key(-5);
        assertTrue(rig.await(() -> GameCanvas.currentDialog == GameCanvas.inputDlg), "Bán asks how many");
        // Confirming the input dialog with nothing typed is the case under test; the reply is a
        // message dialog, dismissed by the next -5.
        rig.key(-5);
        assertTrue(rig.await(() -> GameCanvas.currentDialog == GameCanvas.msgdlg), "no number is told");
        assertEquals(mResources.invalidValue, rig.onGame(() -> GameCanvas.msgdlg.text()));
        rig.key(-5);
        rig.key(-7);
        assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
    }

    /** A batch that keeps where its textured quads (letters, icons) land instead of drawing them. */
    private static final class Quads extends SpriteBatch {
        /**
         * First corner (x, y) of each quad, in drawing order.
         */
        final List<float[]> corners = new ArrayList<>();

        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            // SpriteBatch passes 20 floats per quad, four vertices of five floats each with x and
            // y first, so each 20-float step starts one quad's first corner.
            for (int i = offset; i < offset + count; i += 20) {
                corners.add(new float[] {vertices[i], vertices[i + 1]});
            }
        }
    }

    @Test
    void anotherPlayersInfoShowsItsMpAndTheClanTakesOneWhoAsksAndOneInvited() throws IOException {
        // Two more clients join the same server; try-with-resources closes both when the test
        // ends, even on failure.
        try (GameRig.Peer asker = rig.peer("xinvao"); GameRig.Peer invited = rig.peer("moivao")) {
            rig.onGame(() -> WorldRequests.viewInfo(Session_ME.getInstance(), "xinvao"));
            assertTrue(rig.await(() -> GameScr.currentCharViewInfo != null && "xinvao".equals(GameScr.currentCharViewInfo.cName)),
                    "the other player's info");
            assertTrue(rig.onGame(() -> ContextMenus.charDetail(GameScr.currentCharViewInfo)).contains("MP 50/50"), "its MP");
            rig.key(-7);
            assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");

            // The own character asks to join the seeded clan, unless an earlier test did.
            rig.onGame(() -> {
                if (Char.myClan == null) SocialRequests.clanPlease(Session_ME.getInstance(), 0);
            });
            assertTrue(rig.await(() -> Char.myClan != null), "in a clan");
            // The asker names the own character's id, and its admission shows up as CLAN_INFO
            // reaching the asker.
            SocialRequests.clanPlease(asker, rig.onGame(() -> Char.getMyChar().charID));
            assertTrue(rig.await(() -> asker.got.contains(Controller.CLAN_INFO)), "the asker is taken");
            rig.onGame(() -> SocialRequests.clanInvite(Session_ME.getInstance(), invited.id));
            assertTrue(rig.await(() -> invited.got.contains(Controller.CLAN_INFO)), "the invited one joins");
            rig.onGame(() -> ActionRouter.performAction(GameScr.gI(), ActionRouter.OPEN_CLAN, null));
            rig.key(-4);
            assertTrue(rig.await(() -> {
                List<String> names = new ArrayList<>();
                for (int i = 0; i < GameScr.vClan.size(); i++) {
                    // Only names are compared, so the order and any extra members do not matter.
                    names.add(((Member) GameScr.vClan.elementAt(i)).name);
                }
                return names.containsAll(List.of("manhinh", "xinvao", "moivao"));
            }), "the members' tab lists all three");
            rig.key(-7);
            assertTrue(rig.await(() -> !GameScr.isPanelOpen()), "closed");
        }
    }

    /** Stands by NPC {@code id}, focuses it and talks to it, and waits for its menu. */
    private static void talkTo(int id) {
        rig.onGame(() -> {
            // Every NPC of that template is handled; with several, the last one in vSet ends up
            // focused, and with none only the await below fails.
            for (int i = 0; i < GameScr.vSet.size(); i++) {
                Npc npc = (Npc) GameScr.vSet.elementAt(i);
                if (npc.template.npcTemplateId == id) {
                    Char.teleportTo(npc.cx, npc.cy);
                    Char.getMyChar().npcFocus = npc;
                    QuestActions.openNpcMenuNearby(npc);
                }
            }
        });
        assertTrue(rig.await(() -> GameCanvas.menu.showMenu), "the menu of NPC " + id);
    }

    @Test
    void aKeyBoundInKeybindScreenMovesTheCharacter() {
        // show runs through rig.onGame, and the keys are given afterwards through the rig.
        rig.onGame(() -> KeybindScreen.getInstance().show());
        // The fourth action is "to the right": select it, wait for a key, give 'd'.
        for (int i = 0; i < 3; i++) {
            rig.key(-2);
        }
        // -5 starts waiting for a key on the fourth row, the typed 'd' becomes its binding, and -7
        // leaves the screen.
        rig.key(-5);
        rig.key('d');
        rig.key(-7);
        assertTrue(rig.await(() -> GameCanvas.currentScreen instanceof GameScr), "back in the world");
        // Index 6 is the same keypad index the unit test gets for action 3.
        assertEquals(6, KeybindScreen.indexFor('d'), "'d' presses right");

        int x = rig.onGame(() -> Char.getMyChar().cx);
        for (int i = 0; i < 6; i++) {
            rig.key('d');
        }
        assertTrue(rig.await(() -> Char.getMyChar().cx > x && Char.getMyChar().cdir == 1), "walked right");
    }

    @Test
    void fireStrikesTheNearestMobWithTheSelectedSkill() {
        Mob mob = rig.onGame(() -> {
            Char me = Char.getMyChar();
            CharacterCombat.resetFocus(me);
            Mob near = null;
            // The first living mob in vMobAttack is taken; the test needs one, because with none
            // near stays null and near.x throws.
            for (int i = 0; near == null && i < GameScr.vMobAttack.size(); i++) {
                Mob m = (Mob) GameScr.vMobAttack.elementAt(i);
                near = CharacterCombat.alive(m) ? m : null;
            }
            // Standing 10 to the mob's left makes it the nearest target for fire.
            me.cx = near.x - 10;
            return near;
        });
        int hp = rig.onGame(() -> mob.hp);
        rig.key(-5);
        assertTrue(rig.await(() -> Char.getMyChar().mobFocus == mob && mob.hp < hp), "struck");
    }

    @Test
    void theCameraOfATallMapShowsTheCharacterWhereItArrives() {
        throughTheExitTo(72);
        assertTrue(rig.await(() -> TileMap.mapID == 72 && TileMap.mapHeight > 9), "in the tall map 72");
        // gH2 is the top of the view and gH its height, so the character's cy must fall inside
        // that band.
        assertTrue(rig.onGame(() -> GameScr.gH2 <= Char.getMyChar().cy && Char.getMyChar().cy <= GameScr.gH2 + GameScr.gH),
                "the character's ground is in view");
        // Returning to map 22 puts the character back in the village, where talkTo finds the NPCs
        // for tests that run later.
        throughTheExitTo(22);
        assertTrue(rig.await(() -> TileMap.mapID == 22), "back in the village");
    }

    /** Stands the own character in this map's exit to {@code mapId} and travels through it. */
    private static void throughTheExitTo(int mapId) {
        rig.onGame(() -> {
            Char me = Char.getMyChar();
            // With several exits to mapId, the last one sets the position: the middle of its x
            // range, at its maxY.
            for (int i = 0; i < TileMap.vGo.size(); i++) {
                Waypoint wp = (Waypoint) TileMap.vGo.elementAt(i);
                if (wp.targetMapId == mapId) {
                    me.cx = (wp.minX + wp.maxX) / 2;
                    me.cy = wp.maxY;
                }
            }
            // No move target is left pending, so travelTo starts from the position set above.
            me.currentMovePoint = null;
            TileMap.travelTo(mapId);
        });
    }
}
