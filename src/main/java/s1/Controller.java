/*
 * Turns server messages and connection events into changes of the client's shared game state,
 * always on the game thread: the session callbacks only post work to SafePoint, and the posted
 * work calls handle. handle deals itself with login, map-data and sub-command frames, notices,
 * party chat and NPC talk and menus, and sends every other command to world, which switches on the
 * command byte. Every handler reads its fields in wire order through the record readers (readItem,
 * readMob, readPlayer, readItemMap) and finds its targets with the lookups over the current map's
 * vectors. Two static fields tie calls together: listPicked links an NPC menu pick in perform to
 * the next list or box, and released carries items that keepHeld let go of from one bag or body
 * message to the next.
 */
package s1;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import s1.xyz.torravia.gdx.SafePoint;

/**
 * Handles the messages the server sends and the connection events ({@link IMessageHandler}).
 * Both arrive on the session's threads and are handed to the game thread at its next
 * {@link SafePoint}, in the order they came, where each message is read into the class that waits
 * for it. The numbers below are the server's commands (client commands live in the *Requests).
 */
public class Controller implements IMessageHandler, IActionListener {
    /**
     * Each value is a case label in handle or world; a command with no label is passed to world,
     * matches its default and is left unread.
     */
    static final byte PLAYER_MOVE = 1;
    static final byte MAP_INFO = 2;
    static final byte ME_INFO = 5;
    static final byte ME_STATS = 6;
    static final byte PLAYER_ENTER = 8;
    static final byte PLAYER_LEAVE = 9;
    static final byte BAG = 10;
    static final byte MUTATION_ACK = 11;
    static final byte MUTATION_REJECT = 12;
    static final byte ITEMMAP_ADD = 13;
    static final byte ITEMMAP_REMOVE = 14;
    static final byte PICK_REJECT = 15;
    static final byte BOX = 16;
    static final byte BODY = 17;
    static final byte EFFECT_ADD = 18;
    static final byte EFFECT_REMOVE = 19;
    static final byte CRAFT_RESULT = 21;
    static final byte ITEM_LIST = 30;
    static final byte ITEM_INFO = 31;
    static final byte ZONE_LIST = 36;
    static final byte NPC_SAY = 38;
    static final byte COMBAT_EVENT = 40;
    static final byte SKILLS = 43;
    static final byte MOB_HIT = 44;
    static final byte MOB_DIE = 45;
    static final byte MOB_SPAWN = 46;
    static final byte ME_DIE = 47;
    static final byte ME_REVIVE = 48;
    static final byte PLAYER_PK = 49;
    static final byte LUCKY_OPEN = 55;
    static final byte LUCKY_CARD = 56;
    static final byte DAILY_STATE = 60;
    static final byte NPC_MENU = 62;
    static final byte TASK_MAIN = 64;
    static final byte TASK_MAIN_COUNT = 65;
    static final byte TASK_ORDER = 68;
    static final byte TASK_ORDER_REMOVE = 69;
    static final byte CHAT_PUBLIC = 70;
    static final byte CHAT_PRIVATE = 71;
    static final byte CHAT_CLAN = 73;
    static final byte PARTY_LIST = 75;
    static final byte PARTY_INVITE = 76;
    static final byte PARTY_JOIN_REQUEST = 79;
    static final byte PARTY_FIND_LIST = 82;
    static final byte FRIEND_REQUEST = 83;
    static final byte FRIEND_LIST = 84;
    static final byte TRADE_INVITE = 90;
    static final byte TRADE_OPEN = 91;
    static final byte TRADE_PARTNER_LOCK = 92;
    static final byte VIEW_INFO = 93;
    static final byte TRADE_PARTNER_ACCEPT = 94;
    static final byte TRADE_END = 95;
    static final byte CLAN_INFO = 100;
    static final byte CLAN_MEMBERS = 101;
    static final byte CLAN_LOG = 102;
    /**
     * Negative command bytes; handle matches these itself, before world, because their readers
     * take different leading fields.
     */
    static final byte CHAT_PARTY = -20;
    static final byte NOTICE = -26;
    /** Subs of -29 that only the server sends (the shared ones are the wires' own constants). */
    static final byte CHAR_LIST = -126;
    /**
     * Capability acknowledgements matched in notLogin; each hands the whole message to its wire
     * class instead of being read here.
     */
    static final byte CAVE_CAPS = 3;
    static final byte DIAG_CAPS = 4;
    /** Subs of -30. */
    static final byte CAVE = 116;
    /**
     * DIAG hands the message to DiagWire; SMALL_IMAGE is read here as an id, a length and that
     * many image bytes.
     */
    static final byte DIAG = 118;
    static final byte SMALL_IMAGE = -80;

    /** typeUI of the bag, box and body lists. */
    static final int TYPE_BAG = 3;
    /**
     * TYPE_BOX is also a case of itemList's switch and the panel type passed to openPanel, so a
     * box that comes as a list and one that comes as BOX land in the same arrays.
     */
    static final int TYPE_BOX = 4;
    static final int TYPE_BODY = 5;

    /** Chat tabs ({@link ChatManager#addChat}) of zone, party and clan lines; a private line's is its sender. */
    public static final String TAB_PUBLIC = "K\u00eanh khu";
    /**
     * These strings are tab keys for ChatManager.addChat, so a line is filed under the tab whose
     * key is equal to the string passed.
     */
    public static final String TAB_PARTY = "Nh\u00f3m";
    public static final String TAB_CLAN = "Gia t\u1ed9c";

    /** The party-chat prefix of a follow beacon; the inbox gets the rest. */
    private static final String BEACON_PREFIX = "att ";

    /**
     * Action codes for perform. The No button of askOrAccept sends 0, which falls to perform's
     * default and only closes the dialog, so none of these may be 0.
     */
    private static final int ACTION_NPC_MENU = 1;
    private static final int ACTION_NPC_OPTIONS = 2;
    private static final int ACTION_ACCEPT_PARTY = 3;
    private static final int ACTION_ACCEPT_JOIN = 4;
    private static final int ACTION_ACCEPT_FRIEND = 5;
    private static final int ACTION_ACCEPT_TRADE = 6;

    /**
     * Created by the first gI call; every later call returns this same object.
     */
    private static Controller instance;

    /**
     * The player picked an NPC's menu row and no list was asked for since: a shop list or the box
     * that comes now answers the player, and its panel opens (the automation's lists open none).
     */
    static boolean listPicked;

    /** Items the last bag or body let go of that the other one does not hold (see keepHeld). */
    private static Item[] released = new Item[0];

    public static Controller gI() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    // ---- connection events (session threads) ----

    @Override
    public void onMessage(Message message) {
        // The whole read runs later on the game thread, so the handlers can touch the shared game
        // state without locks. The finally block closes the message whether the read finished or
        // threw; an IOException is recorded with the command byte, and the rest of that message is
        // dropped.
        SafePoint.post(() -> {
            try {
                handle(message);
            } catch (IOException e) {
                SessionTrace.record("MSG " + message.command(), e);
            } finally {
                message.close();
            }
        });
    }

    @Override
    public void onConnectionFail() {
        // A failed connection and an unsupported transport both end in the same server-screen
        // callback.
        SafePoint.post(SelectServerScr::onConnectFail);
    }

    @Override
    public void onTransportUnsupported() {
        SafePoint.post(SelectServerScr::onConnectFail);
    }

    @Override
    public void onConnectOK() {
        // The server screen learns of the open link only at the next SafePoint, after any messages
        // posted before it.
        SafePoint.post(SelectServerScr::onConnectOK);
    }

    /**
     * The connection is gone: the world stops being playable and the first screen comes back with
     * the reason (at the next SafePoint), and the reconnect worker hears of it at once.
     */
    @Override
    public void onDisconnected() {
        SafePoint.post(() -> {
            // This is taken before GameCanvas.onDisconnect runs, so the screen reset depends on
            // the screen that was showing when the link dropped.
            boolean wasInGame = GameCanvas.currentScreen instanceof GameScr;
            GameCanvas.onDisconnect();
            // The screens are reset and the first screen shown only when play was under way and
            // the server-select screen exists to go back to; the lost-connection message shows in
            // every case.
            if (wasInGame && GameCanvas.afselectsvScr != null) {
                GameCanvas.instance().resetScreens();
                GameCanvas.instance().showFirstScreen();
            }
            GameCanvas.showMessage(mResources.onbConnectionLost);
        });
        // Called directly on the session thread, not posted, so the reconnect worker hears of the
        // loss before the game thread runs the posted block.
        Reconnector.onDisconnected();
    }

    // ---- messages (game thread) ----

    void handle(Message message) throws IOException {
        // The sub-handlers call message.reader() again and read on after the byte taken here, so
        // they depend on getting the same stream at its current position.
        DataInputStream in = message.reader();
        byte command = message.command();
        switch (command) {
            case MessageFactory.NOT_LOGIN:
                notLogin(in.readByte(), message);
                return;
            case MessageFactory.NOT_MAP: {
                int sub = in.readByte();
                DiagTrace.setLastSub(sub);
                // When DataUpdateMessages reports true for this sub, the character list is asked
                // for next; otherwise nothing is sent.
                if (DataUpdateMessages.onMessage(sub, message)) {
                    AccountRequests.characterListReady(Session_ME.getInstance());
                }
                return;
            }
            case MessageFactory.SUB_COMMAND:
                subCommand(in.readByte(), message);
                return;
            case NOTICE:
                notice(in.readUTF());
                return;
            case CHAT_PARTY:
                // Java evaluates the arguments left to right, so the wire order is sender id,
                // sender name, then text.
                partyChat(in.readInt(), in.readUTF(), in.readUTF());
                return;
            case NPC_SAY:
                DiagTrace.crumbNpcSay(message);
                // The NPC id is read unsigned, so it ranges from 0 to 65535 and is never negative.
                npcSay(in.readUnsignedShort(), message);
                return;
            case NPC_MENU:
                DiagTrace.crumbNpcMenu(message);
                npcMenu(in);
                return;
            case ZONE_LIST:
                PanelLifecycle.readZoneSelection(GameScr.gI(), message);
                return;
            default:
                // Commands not framed above, unknown ones included, go to world.
                world(command, in);
        }
    }

    private void notLogin(int sub, Message message) throws IOException {
        // The sub is recorded for diagnostics before dispatch; subs without a case are ignored.
        DiagTrace.setLastSub(sub);
        DataInputStream in = message.reader();
        switch (sub) {
            case CredentialLogin.SUB_RESULT:
                SelectServerScr.onLoginResult(CredentialLogin.readResultCode(in));
                break;
            case CredentialLogin.SUB_TOKEN:
                // The device token is stored with the time it came in.
                CredentialLogin.onDeviceToken(CredentialLogin.readDeviceToken(in), System.currentTimeMillis());
                break;
            case CHAR_LIST:
                charList(in);
                break;
            case Tier130ClientCapabilities.SUB_COMMAND:
                Tier130ClientCapabilities.acceptAcknowledgement(message);
                break;
            case CAVE_CAPS:
                CaveClaimWire.acceptAcknowledgement(message);
                break;
            case DIAG_CAPS:
                DiagWire.acceptAck(message);
                break;
            default:
                break;
        }
    }

    private void subCommand(int sub, Message message) throws IOException {
        DiagTrace.setLastSub(sub);
        switch (sub) {
            case CAVE:
                // A gameplay message leads with its kind; a claim result is exactly 21 bytes.
                if (message.reader().available() == 21) {
                    // Both wire readers get the whole message, with the stream just past the sub
                    // byte.
                    CaveClaimWire.onResult(message);
                } else {
                    CaveClaimWire.onGameplay(message);
                }
                break;
            case DIAG:
                DiagWire.onChannel(message);
                break;
            case SMALL_IMAGE: {
                DataInputStream in = message.reader();
                // The image id comes first, then the declared length.
                int id = in.readInt();
                int length = in.readInt();
                // The guard judges the declared length against the bytes left before any array is
                // made; when it refuses, the image is dropped and nothing else happens.
                if (!Tier130TransportGuard.validSmallImageLength(length, in.available())) break;
                byte[] image = new byte[length];
                // readFully blocks until all length bytes are read and throws EOFException if the
                // stream ends first.
                in.readFully(image);
                Tier130SkillRenderer.acceptSmallImage(id, image);
                break;
            }
            default:
                break;
        }
    }

    /** The account's characters: name, gender, class and level (the look is not shown). */
    private void charList(DataInputStream in) throws IOException {
        // Each record is name, gender, class and level, followed by four shorts of appearance.
        // Those shorts are read and discarded so that the next record starts at its own name.
        int count = in.readByte();
        String[] names = new String[count];
        byte[] genders = new byte[count];
        byte[] classes = new byte[count];
        short[] levels = new short[count];
        for (int i = 0; i < count; i++) {
            names[i] = in.readUTF();
            genders[i] = in.readByte();
            classes[i] = in.readByte();
            levels[i] = in.readShort();
            for (int part = 0; part < 4; part++) {
                in.readShort();
            }
        }
        // The four arrays run in parallel: index i in each one describes the same character.
        SelectCharScr.gI().setCharacters(names, genders, classes, levels);
    }

    /** A server notice: a dialog (on the first screens only when the login is not retrying). */
    private void notice(String text) {
        // Every notice reaches the inbox first, whether or not a dialog follows.
        DiagTrace.crumbServerNotice();
        AutoInbox.push(NOTICE, 0, text);
        if (!(GameCanvas.currentScreen instanceof GameScr)) {
            // Outside the game screen, CredentialLogin may swap the text for another or return
            // null, judged against the current time; null shows no dialog.
            text = CredentialLogin.noticeOr(text, System.currentTimeMillis());
        }
        if (text != null) {
            GameCanvas.showMessage(text);
        }
    }

    /**
     * Party chat. A leader's follow beacon {@code "att <map> <zone> <kill>"} goes to the inbox
     * without its prefix, the group signals as they are; other lines go to the chat.
     */
    private void partyChat(int fromId, String fromName, String text) {
        if (text.startsWith(BEACON_PREFIX)) {
            // The prefix is cut off, so "att 12 3 45" reaches the inbox as "12 3 45", tagged with
            // the sender's id.
            AutoInbox.push(CHAT_PARTY, fromId, text.substring(BEACON_PREFIX.length()));
        } else if (text.startsWith("waitGr") || text.startsWith("notifyGr")) {
            // These group signals reach the inbox whole, with the prefix kept, and never appear in
            // the chat.
            AutoInbox.push(CHAT_PARTY, fromId, text);
        } else {
            ChatManager.gI().addChat(TAB_PARTY, fromName, text);
        }
    }

    /** NPC talk: the admin NPC's and the task NPCs' replies go to the inbox, and in the waiting bubble. */
    private void npcSay(int npcId, Message message) throws IOException {
        DataInputStream in = message.reader();
        // Marks with a read limit equal to all the bytes left, so that reset rewinds to the text
        // after it has been peeked and the wire readers below read the message from the same
        // point.
        in.mark(in.available());
        String text = in.readUTF();
        in.reset();
        // The admin NPC's reply goes to its own reader; every other NPC's line goes through the
        // task-reply reader, which also gets the NPC id.
        if (npcId == AdminReplyWire.NPC_ADMIN_ID) {
            AdminReplyWire.readAndPush(message);
        } else {
            TaskNpcReplyWire.readAndPush(message, npcId);
        }
        // Each NPC line replaces the bubble, whichever reader took the message.
        ChatPopup.currentPopup = new ChatPopup(text);
    }

    /**
     * An NPC's option list: to the automation when it waits for one, else a menu of the dynamic
     * captions then the template's rows.
     */
    private void npcMenu(DataInputStream in) throws IOException {
        // All captions are read before the automation check, so the message is fully consumed on
        // either path.
        int npcId = in.readUnsignedShort();
        String[] captions = new String[in.readByte()];
        for (int i = 0; i < captions.length; i++) {
            captions[i] = in.readUTF();
        }
        if (LiveAutoNpc.isWaitingForMenu()) {
            // While the automation waits, it takes the captions and no menu is shown.
            LiveAutoNpc.deliverCaptions(captions);
            return;
        }
        MyVector rows = new MyVector();
        // The NPC that the main task leads to (the one Npc marks) offers the task first.
        Npc npc = EntityRegistry.findNpc(npcId);
        // The task row comes first only when the NPC is in the registry and is the NPC the current
        // task points to.
        if (npc != null && npcId == GameScr.getTaskNpcId()) {
            rows.addElement(new Command1(mResources.taskCaptions[2], ActionRouter.ACCEPT_TASK, npc));
        }
        for (int i = 0; i < captions.length; i++) {
            // The choice is {npcId, row index, sub-option}. Dynamic captions take row indices 0 to
            // captions.length - 1.
            rows.addElement(new Command1(captions[i], this, ACTION_NPC_MENU, new int[] {npcId, i, 0}));
        }
        // A missing template table gives a bound of 0, so the lookup yields null and the template
        // loop adds nothing.
        NpcTemplate template = npcId < (Npc.arrNpcTemplate == null ? 0 : Npc.arrNpcTemplate.length)
                ? Npc.arrNpcTemplate[npcId] : null;
        for (int r = 0; template != null && template.menu != null && r < template.menu.length; r++) {
            // Template rows continue the row index after the captions, and a fourth element holds
            // the template row. With 2 captions, template row 1 becomes {npcId, 3, 0, 1};
            // ACTION_NPC_OPTIONS reads that fourth element to find the sub-options.
            int[] choice = {npcId, captions.length + r, 0, r};
            // A row with more than one string uses its first string as the caption and the rest as
            // sub-options, so picking it opens a second menu; a row with one string sends the pick
            // at once.
            rows.addElement(template.menu[r].length > 1
                    ? new Command1(template.menu[r][0], this, ACTION_NPC_OPTIONS, choice)
                    : new Command1(template.menu[r][0], this, ACTION_NPC_MENU, choice));
        }
        DiagTrace.crumbNpcMenuList();
        // No menu opens when there are no rows.
        if (rows.size() > 0) GameCanvas.menu.startAt(rows);
    }

    /** Menu and dialog choices made on the messages above. */
    @Override
    public void perform(int action, Object data) {
        ISession session = Session_ME.getInstance();
        switch (action) {
            case ACTION_NPC_MENU: {
                int[] choice = (int[]) data;
                QuestRequests.menu(session, choice[0], choice[1], choice[2]);
                // Set after the pick is sent, so the next shop list or box to arrive opens its
                // panel (see openPanel).
                listPicked = true;
                break;
            }
            case ACTION_NPC_OPTIONS: {
                int[] choice = (int[]) data;
                // The template is looked up again by the NPC id and template row carried in the
                // choice.
                String[] row = Npc.arrNpcTemplate[choice[0]].menu[choice[3]];
                MyVector options = new MyVector();
                for (int k = 1; k < row.length; k++) {
                    // Sub-option k of the row is sent as sub index k - 1 under the same row index.
                    // For the row {"Shop", "Buy", "Sell"}, picking "Sell" (k = 2) sends {npcId,
                    // row, 1}.
                    options.addElement(new Command1(row[k], this, ACTION_NPC_MENU, new int[] {choice[0], choice[1], k - 1}));
                }
                GameCanvas.menu.startAt(options);
                break;
            }
            case ACTION_ACCEPT_PARTY: {
                Object[] leader = (Object[]) data;
                // The data is the Object[] {leader id, leader name} built by the PARTY_INVITE
                // case.
                SocialRequests.acceptPartyInvite(session, (Integer) leader[0], (String) leader[1]);
                GameCanvas.endDialog();
                break;
            }
            case ACTION_ACCEPT_JOIN:
                SocialRequests.acceptPartyJoin(session, (String) data);
                GameCanvas.endDialog();
                break;
            case ACTION_ACCEPT_FRIEND:
                SocialRequests.acceptFriend(session, (String) data);
                GameCanvas.endDialog();
                break;
            case ACTION_ACCEPT_TRADE:
                TradeRequests.acceptTradeInvite(session, (Integer) data);
                GameCanvas.endDialog();
                break;
            default:
                // This also covers action 0, the No button of askOrAccept.
                GameCanvas.endDialog();
        }
    }

    /** Asks the player, unless the automatic accept for it is on. */
    private void askOrAccept(boolean automatic, String question, int action, Object data) {
        if (automatic) {
            // With the automatic accept on, the accept is sent while the message is still being
            // handled and no dialog shows; perform still calls endDialog.
            perform(action, data);
        } else {
            // Yes carries the action and its data; No carries action 0 and no data.
            GameCanvas.showYesNo(question, new Command1(mResources.yes, this, action, data),
                    new Command1(mResources.no, this, 0, null));
        }
    }

    // ---- the world ----

    /** Messages of the world, the own character and the panels. */
    private void world(byte command, DataInputStream in) throws IOException {
        // Taken once for the whole message. Where a case looks up a target, it reads all of that
        // target's fields first and skips the update when the target is not found.
        Char me = Char.getMyChar();
        switch (command) {
            case MAP_INFO:
                mapInfo(me, in);
                break;
            case ME_INFO:
                meInfo(me, in);
                break;
            case ME_STATS:
                readStats(me, in);
                break;
            case PLAYER_MOVE: {
                // Moves of characters not in the current map are read and ignored.
                Char c = charInMap(in.readInt());
                short x = in.readShort();
                short y = in.readShort();
                if (c != null) c.addMovePoint(x, y);
                break;
            }
            case PLAYER_ENTER: {
                Char c = readPlayer(in);
                // An existing entry with the same charID is replaced instead of a second one being
                // added.
                Char old = charInMap(c.charID);
                if (old != null) GameScr.vCharInMap.removeElement(old);
                GameScr.vCharInMap.addElement(c);
                break;
            }
            case PLAYER_LEAVE: {
                Char c = charInMap(in.readInt());
                if (c != null) GameScr.vCharInMap.removeElement(c);
                break;
            }
            case BAG:
                // The new bag goes through keepHeld with the body as the other list, so items
                // moving between them keep their objects. The three currency ints follow the item
                // records.
                me.inv.arrItemBag = keepHeld(me.inv.arrItemBag, me.arrItemBody, readItems(in, in.readByte(), TYPE_BAG));
                me.inv.xu = in.readInt();
                me.inv.yen = in.readInt();
                me.inv.luong = in.readInt();
                break;
            case BOX:
                // The same array goes both to the inventory and to the shared item box. The panel
                // opens only if the player picked the box (see openPanel).
                me.inv.arrItemBox = Char.itemBox.items = readItems(in, in.readByte(), TYPE_BOX);
                openPanel(TYPE_BOX);
                break;
            case BODY:
                // The body goes through keepHeld with the bag as the other list.
                me.arrItemBody = keepHeld(me.arrItemBody, me.inv.arrItemBag, readItems(in, in.readByte(), TYPE_BODY));
                break;
            case MUTATION_ACK:
                mutationAck(me, in);
                break;
            case MUTATION_REJECT:
                // Two bytes are skipped, then the reason text goes to the gate.
                in.readByte();
                in.readByte();
                MutationGate.getInstance().onReject(in.readUTF());
                break;
            case ITEMMAP_ADD:
                GameScr.vItemMap.addElement(readItemMap(in));
                break;
            case ITEMMAP_REMOVE: {
                // The ground-item id is read, then an int is skipped; nothing is removed when the
                // id is not in the map.
                ItemMap item = itemMap(in.readShort());
                in.readInt();
                if (item != null) GameScr.vItemMap.removeElement(item);
                break;
            }
            case PICK_REJECT:
                // The short and the text are read and dropped; only the flag is set.
                in.readShort();
                in.readUTF();
                NSOT_MOB.remotePickupRejected = true;
                break;
            case EFFECT_ADD: {
                Char c = anyChar(in.readInt());
                byte effect = in.readByte();
                int start = in.readInt();
                int length = in.readInt();
                short param = in.readShort();
                if (c != null) {
                    // Effects whose template id matches this one are removed before the new one is
                    // added, so a re-sent effect takes the place of the old one.
                    removeEffect(c, effect);
                    c.vEff.addElement(new Effect(effect, start, length, param));
                }
                break;
            }
            case EFFECT_REMOVE: {
                Char c = anyChar(in.readInt());
                byte effect = in.readByte();
                if (c != null) removeEffect(c, effect);
                break;
            }
            case CRAFT_RESULT:
                in.readByte();
                in.readBoolean();
                // A work panel's request is answered: its items go back to the bag (the BAG that
                // follows a done work replaces them) and the wait box goes.
                if (GameScr.isPaintUpGrade || GameScr.isPaintUpPearl || GameScr.isPaintGiaoDo) {
                    ItemFocus.resetButton(GameScr.gI());
                }
                InfoDlg.hide();
                GameCanvas.showMessage(in.readUTF());
                break;
            case ITEM_LIST:
                itemList(me, in);
                break;
            case ITEM_INFO: {
                // Both fields are signed bytes. readItem returns null for an empty place, and then
                // the info view is turned off.
                int typeUI = in.readByte();
                int index = in.readByte();
                Item item = readItem(in, typeUI, index);
                in.readUTF();
                GameScr.gI().itemFocus = item;
                GameScr.isPaintItemInfo = item != null;
                break;
            }
            case COMBAT_EVENT:
                combat(in);
                break;
            case SKILLS:
                skills(me, in);
                break;
            case MOB_HIT: {
                in.readShort();
                Char c = anyChar(in.readInt());
                in.readInt();
                int hp = in.readInt();
                // Only the HP is applied; the short and the int around the target id are skipped.
                if (c != null) c.cHp = hp;
                break;
            }
            case MOB_DIE: {
                Mob mob = mob(in.readShort());
                in.readInt();
                if (mob != null) mob.startDie();
                break;
            }
            case MOB_SPAWN: {
                Mob mob = readMob(in);
                // An existing mob with the same id is replaced instead of duplicated.
                Mob old = mob(mob.mobId);
                if (old != null) GameScr.vMobAttack.removeElement(old);
                GameScr.vMobAttack.addElement(mob);
                break;
            }
            case ME_DIE:
                // HP is set to 0 before the death starts.
                me.cHp = 0;
                me.startDie(0, 0);
                break;
            case ME_REVIVE:
                // Revival reads HP, then MP, then the position, and puts the character back to
                // standing.
                me.cHp = in.readInt();
                me.cMP = in.readInt();
                me.cx = in.readShort();
                me.cy = in.readShort();
                me.changeStatusStand();
                break;
            case PLAYER_PK: {
                Char c = anyChar(in.readInt());
                int typePk = in.readByte();
                int hp = in.readInt();
                int maxHp = in.readInt();
                int pk = in.readShort();
                int expDown = in.readInt();
                if (c != null) {
                    // The five fields are stored only when the character is found; they are read
                    // either way.
                    c.cTypePk = typePk;
                    c.cHp = hp;
                    c.cMaxHp = maxHp;
                    c.cPk = pk;
                    c.cExpDown = expDown;
                }
                break;
            }
            case LUCKY_OPEN:
                // The array is sized by the count and filled later, one LUCKY_CARD at a time. The
                // short is skipped, and -1 means that no card is selected.
                GameScr.luckySpinResult = new Item[in.readByte()];
                in.readShort();
                GameScr.selectedCardIndex = -1;
                GameScr.selectedCardInfo = null;
                GameScr.isPaintLuckySpin = true;
                GameCanvas.endDialog();
                break;
            case LUCKY_CARD: {
                int index = in.readByte();
                Item item = readItem(in, 0, index);
                // The card is stored only when the array exists and the index is inside it; the
                // selection is set even when the index is out of range.
                if (GameScr.luckySpinResult != null && index >= 0 && index < GameScr.luckySpinResult.length) {
                    GameScr.luckySpinResult[index] = item;
                }
                GameScr.selectedCardIndex = index;
                GameScr.selectedCardInfo = item;
                GameCanvas.endDialog();
                break;
            }
            case DAILY_STATE:
                // The nine ints are passed in wire order, left to right.
                LiveAutoDailyState.getInstance().apply(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                        in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
                break;
            case TASK_MAIN:
                taskMain(me, in);
                break;
            case TASK_MAIN_COUNT: {
                short count = in.readShort();
                // The count is dropped when there is no main task.
                if (me.taskMaint != null) me.taskMaint.count = count;
                break;
            }
            case TASK_ORDER: {
                TaskOrder order = new TaskOrder();
                order.taskId = in.readByte();
                order.count = in.readShort();
                order.maxCount = in.readShort();
                order.killId = in.readShort();
                order.mapId = in.readShort();
                in.readUTF();
                in.readUTF();
                // Any order with the same taskId is removed first, so each taskId is in the list
                // at most once.
                removeTaskOrder(order.taskId);
                Char.taskOrders.addElement(order);
                break;
            }
            case TASK_ORDER_REMOVE:
                removeTaskOrder(in.readByte());
                break;
            case CHAT_PUBLIC:
                in.readInt();
                // Arguments are evaluated left to right: the first string is the sender, the
                // second the text; the leading int is skipped.
                ChatManager.gI().addChat(TAB_PUBLIC, in.readUTF(), in.readUTF());
                break;
            case CHAT_PRIVATE: {
                in.readInt();
                String from = in.readUTF();
                // A private line's tab key is the sender's name, so each sender gets a separate
                // tab.
                ChatManager.gI().addChat(from, from, in.readUTF());
                break;
            }
            case CHAT_CLAN:
                in.readInt();
                ChatManager.gI().addChat(TAB_CLAN, in.readUTF(), in.readUTF());
                break;
            case PARTY_LIST:
                partyList(me, in);
                break;
            case PARTY_INVITE: {
                int leaderId = in.readInt();
                String leader = in.readUTF();
                askOrAccept(Char.isAAcceptParty, leader + " m\u1eddi v\u00e0o nh\u00f3m?", ACTION_ACCEPT_PARTY,
                        new Object[] {leaderId, leader});
                break;
            }
            case PARTY_JOIN_REQUEST: {
                in.readInt();
                String name = in.readUTF();
                // Join requests follow the same party auto-accept flag as invites.
                askOrAccept(Char.isAAcceptParty, name + " xin v\u00e0o nh\u00f3m?", ACTION_ACCEPT_JOIN, name);
                break;
            }
            case PARTY_FIND_LIST:
                GameScr.vPtMap.removeAllElements();
                // The count is read once; a zero or negative count leaves the list empty. Each
                // entry is a name followed by a skipped byte and a skipped short.
                for (int n = in.readByte(); n > 0; n--) {
                    Party party = new Party();
                    party.name = in.readUTF();
                    in.readByte();
                    in.readShort();
                    GameScr.vPtMap.addElement(party);
                }
                break;
            case FRIEND_REQUEST: {
                String name = in.readUTF();
                // The name is added to the waiting list before the player is asked or the request
                // is accepted automatically.
                GameScr.vFriendWait.addElement(name);
                askOrAccept(Char.isAAcceptFriend, name + " m\u1eddi k\u1ebft b\u1ea1n?", ACTION_ACCEPT_FRIEND, name);
                break;
            }
            case FRIEND_LIST:
                GameScr.vFriend.removeAllElements();
                // Each friend entry is a name followed by a skipped boolean.
                for (int n = in.readByte(); n > 0; n--) {
                    GameScr.vFriend.addElement(in.readUTF());
                    in.readBoolean();
                }
                break;
            case TRADE_INVITE: {
                int charId = in.readInt();
                String name = in.readUTF();
                askOrAccept(Char.isAAcceptTrade, name + " m\u1eddi giao d\u1ecbch?", ACTION_ACCEPT_TRADE, charId);
                break;
            }
            case TRADE_OPEN: {
                GameScr screen = GameScr.gI();
                // The panel is opened first, then the session id is read and every trade state is
                // reset to 0.
                PanelLifecycle.openLuyenNgocPanel(screen);
                screen.tradeSessionId = in.readInt();
                in.readInt();
                in.readUTF();
                screen.myTradeState = 0;
                // The partner's state: partnerTradeState as Paint reads it, luyenNgocCount as CommandBar does
                // (our accept is offered once the partner has locked).
                screen.partnerTradeState = screen.luyenNgocCount = 0;
                screen.luyenNgocState = 0;
                screen.tradeXu = 0;
                break;
            }
            case TRADE_PARTNER_LOCK:
                // Arrays.copyOf fits the partner's offer to exactly 12 places: 3 items give 3
                // entries and 9 nulls, and items past the twelfth are dropped.
                GameScr.arrItemTradeOrder = Arrays.copyOf(readItems(in, in.readByte(), 0), 12);
                in.readInt();
                // Partner state 1 means the partner has locked.
                GameScr.gI().partnerTradeState = GameScr.gI().luyenNgocCount = 1;
                break;
            case TRADE_PARTNER_ACCEPT:
                // Partner state 2 means the partner has accepted.
                GameScr.gI().partnerTradeState = GameScr.gI().luyenNgocCount = 2;
                break;
            case TRADE_END:
                in.readByte();
                if (GameScr.isPaintLuyenNgoc) {
                    // Closed here, not by resetButton, which would send a cancel: the offer goes
                    // back to the bag (a done trade's BAG follows); the accept's wait box goes.
                    InfoDlg.hide();
                    // The staged coins are added back, and each staged item returns to the bag
                    // place its indexUI names.
                    me.inv.xu += GameScr.gI().tradeXu;
                    for (Item item : GameScr.arrItemTradeMe) {
                        if (item != null) me.inv.arrItemBag[item.indexUI] = item;
                    }
                    GameScr.isPaintLuyenNgoc = false;
                    ContextMenus.restoreDefaultCommands(GameScr.gI());
                }
                // Both offer arrays are cleared whether or not the trade panel was showing.
                GameScr.arrItemTradeMe = null;
                GameScr.arrItemTradeOrder = null;
                GameCanvas.showMessage(in.readUTF());
                break;
            case VIEW_INFO: {
                Char c = readPlayer(in);
                // The viewed player's body items follow the player record in the same message.
                c.arrItemBody = readItems(in, in.readByte(), TYPE_BODY);
                // The own info tab asks for the own player too, and keeps showing the own
                // character; another player's opens.
                if (c.charID != me.charID) {
                    GameScr.currentCharViewInfo = c;
                    PanelLifecycle.openInfoMePanel(GameScr.gI());
                }
                break;
            }
            case CLAN_INFO:
                // The clan object is created the first time clan info arrives.
                if (Char.myClan == null) Char.myClan = new Clan();
                // Field order is name, a skipped short, the item level byte, then a skipped
                // string.
                me.cClanName = in.readUTF();
                in.readShort();
                Char.myClan.itemLevel = in.readByte();
                in.readUTF();
                break;
            case CLAN_MEMBERS:
                GameScr.vClan.removeAllElements();
                // Each member is a name followed by a skipped byte, short and boolean.
                for (int n = in.readByte(); n > 0; n--) {
                    Member member = new Member();
                    member.name = in.readUTF();
                    in.readByte();
                    in.readShort();
                    in.readBoolean();
                    GameScr.vClan.addElement(member);
                }
                break;
            case CLAN_LOG: {
                StringBuilder log = new StringBuilder();
                for (int n = in.readByte(); n > 0; n--) {
                    // Each log line is followed by a newline, so the text shown ends with one.
                    log.append(in.readUTF()).append('\n');
                }
                GameCanvas.showMessage(log.toString());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Enters a map (or zone): the map's grid comes from the map catalog; the NPCs, mobs, ground
     * items and other players from here. The first one after a selection opens the game screen;
     * a later one sets the camera's limits and tile window up for the new map's size.
     */
    private void mapInfo(Char me, DataInputStream in) throws IOException {
        int mapId = in.readShort();
        // The zone is set before loadMap, which reads the map id.
        TileMap.zoneID = in.readByte();
        TileMap.loadMap(mapId);
        me.cx = in.readShort();
        me.cy = in.readShort();
        // The last sent position is set to the spawn point, so it matches where the character now
        // stands.
        me.cxSend = me.cx;
        me.cySend = me.cy;
        // The walk target is in the old map's pixels.
        me.currentMovePoint = null;
        GameScr.vSet.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            int templateId = in.readShort();
            int x = in.readShort();
            int y = in.readShort();
            // Each NPC record is template id, x, y and a byte; the byte is passed first to the Npc
            // constructor.
            GameScr.vSet.addElement(new Npc(in.readByte(), x, y, templateId));
        }
        GameScr.vMobAttack.removeAllElements();
        // Mob and ground-item counts are shorts, while NPC and player counts are bytes. Each list
        // is emptied before it is refilled.
        for (int n = in.readShort(); n > 0; n--) {
            GameScr.vMobAttack.addElement(readMob(in));
        }
        GameScr.vItemMap.removeAllElements();
        for (int n = in.readShort(); n > 0; n--) {
            GameScr.vItemMap.addElement(readItemMap(in));
        }
        GameScr.vCharInMap.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            GameScr.vCharInMap.addElement(readPlayer(in));
        }
        // Set only after every list of the new map is filled.
        GameCanvas.worldReady = true;
        if (!(GameCanvas.currentScreen instanceof GameScr)) {
            GameCanvas.endDialog();
            // The first map after the selection opens the game screen instead of changing the
            // camera.
            GameScr.gI().switchToMe();
        } else {
            Camera.setupViewport(false);
        }
    }

    private void meInfo(Char me, DataInputStream in) throws IOException {
        // Marks this character as the own one before its fields are read.
        me.me = true;
        me.charID = in.readInt();
        me.cName = in.readUTF();
        me.nClass = classOf(in.readByte());
        me.cgender = in.readByte();
        me.head = in.readShort();
        me.body = in.readShort();
        me.leg = in.readShort();
        me.wp = in.readShort();
        me.cClanName = in.readUTF();
        me.ctaskId = in.readShort();
        // A fresh inventory. The bag and box arrays are only sized here and stay empty until BAG
        // and BOX fill them.
        me.inv = new Inventory();
        // The box that follows a new ME_INFO is not one the player asked to see.
        listPicked = false;
        me.inv.arrItemBag = new Item[in.readByte()];
        me.inv.arrItemBox = Char.itemBox.items = new Item[in.readByte()];
        if (me.vEff == null) me.vEff = new MyVector();
        // The stats follow in the same message, laid out as ME_STATS lays them out.
        readStats(me, in);
        // The character's own automation settings, as it saved them last time.
        CharAutoSettingsBlob settings = CharAutoSettingsBlob.loadForCurrentCharacter();
        if (settings != null) Char.applyAutoSettingsBlob(settings);
    }

    /**
     * Shared by ME_STATS and meInfo. It creates an inventory when there is none, so stats that
     * come before ME_INFO still have somewhere to put the currencies.
     */
    private static void readStats(Char me, DataInputStream in) throws IOException {
        me.cHp = in.readInt();
        me.cMaxHp = in.readInt();
        me.cMP = in.readInt();
        me.cMaxMP = in.readInt();
        me.cExp = in.readLong();
        me.cExpDown = in.readInt();
        me.clevel = in.readShort();
        me.pPoint = in.readShort();
        me.sPoint = in.readShort();
        if (me.inv == null) me.inv = new Inventory();
        me.inv.xu = in.readInt();
        me.inv.yen = in.readInt();
        me.inv.luong = in.readInt();
        me.cPk = in.readShort();
        me.cTypePk = in.readByte();
    }

    /** The own skills: each at its point, all but the passive ones also in the fight list. */
    private void skills(Char me, DataInputStream in) throws IOException {
        // Both lists are rebuilt from scratch on each message; skill records whose template or
        // point is not found are skipped.
        me.vSkill = new MyVector();
        me.vSkillFight = new MyVector();
        for (int n = in.readByte(); n > 0; n--) {
            Skill skill = skillOf(in.readShort(), in.readByte());
            if (skill == null) continue;
            me.vSkill.addElement(skill);
            if (skill.template.type != 0) me.vSkillFight.addElement(skill);
        }
        // The selected skill's template id, then the skill points.
        short selected = in.readShort();
        me.sPoint = in.readShort();
        // Stays null when the selected template is not among the owned skills.
        me.myskill = null;
        for (int i = 0; i < me.vSkill.size(); i++) {
            Skill skill = (Skill) me.vSkill.elementAt(i);
            if (skill.template.id == selected) me.myskill = skill;
        }
    }

    /**
     * Every class's templates are searched, and the first template with a matching id decides the
     * result. The point is 1-based: point 3 gives skills[2], while point 0 or a point past the end
     * gives null.
     */
    private static Skill skillOf(int templateId, int point) {
        for (int c = 0; GameScr.nClasss != null && c < GameScr.nClasss.length; c++) {
            SkillTemplate[] templates = GameScr.nClasss[c].skillTemplates;
            for (int t = 0; t < templates.length; t++) {
                if (templates[t].id != templateId) continue;
                Skill[] skills = templates[t].skills;
                return point >= 1 && point <= skills.length ? skills[point - 1] : null;
            }
        }
        return null;
    }

    /**
     * Returns null when the class table is missing or the id is outside it.
     */
    private static NClass classOf(int classId) {
        NClass[] classes = GameScr.nClasss;
        return classes != null && classId >= 0 && classId < classes.length ? classes[classId] : null;
    }

    /** A sale or drop answered: the bag changes only when the gate matches it to its request. */
    private void mutationAck(Char me, DataInputStream in) throws IOException {
        // Wire order is operation, slot, quantity left, then the new yen total.
        int op = in.readByte();
        int slot = in.readByte();
        int left = in.readInt();
        int yen = in.readInt();
        Item[] bag = me.inv.arrItemBag;
        // An out-of-range slot gives a null item; the gate judges the ack with it.
        Item item = slot >= 0 && slot < bag.length ? bag[slot] : null;
        MutationGate gate = MutationGate.getInstance();
        // The gate matches the ack to its pending request and uses the request up; only APPLY
        // changes the bag.
        int disposition = gate.evaluateAndConsumeAck(op, slot, item);
        if (disposition == MutationGate.ACK_DISPOSITION_APPLY) {
            if (left <= 0) {
                // A quantity of 0 or less empties the slot; otherwise the item keeps its place
                // with the new quantity.
                bag[slot] = null;
            } else {
                item.quantity = left;
            }
            me.inv.yen = yen;
        } else if (disposition == MutationGate.ACK_DISPOSITION_MISMATCH_TRIP) {
            // A mismatch is reported with the slot; any other disposition is ignored.
            gate.onAnomaly(slot, "op " + op);
        }
    }

    /** A shop or panel list, into the array its typeUI names. */
    private void itemList(Char me, DataInputStream in) throws IOException {
        int typeUI = in.readByte();
        // The count is a short, and each item record is followed by a byte and an int that are
        // skipped.
        Item[] items = new Item[in.readShort()];
        for (int i = 0; i < items.length; i++) {
            items[i] = readItem(in, typeUI, i);
            in.readByte();
            in.readInt();
        }
        switch (typeUI) {
            case 2: GameScr.arrItemWeapon = items; break;
            case TYPE_BOX: me.inv.arrItemBox = Char.itemBox.items = items; break;
            case 6: GameScr.arrItemStack = items; break;
            case 7: GameScr.arrItemStackLock = items; break;
            case 8: GameScr.arrItemGrocery = items; break;
            case 9: GameScr.arrItemGroceryLock = items; break;
            case 14: GameScr.arrItemStore = items; break;
            case 15: GameScr.arrItemBook = items; break;
            case 16: GameScr.arrItemLien = items; break;
            case 17: GameScr.arrItemNhan = items; break;
            case 18: GameScr.arrItemNgocBoi = items; break;
            case 19: GameScr.arrItemPhu = items; break;
            case 20: GameScr.arrItemNonNam = items; break;
            case 21: GameScr.arrItemNonNu = items; break;
            case 22: GameScr.arrItemAoNam = items; break;
            case 23: GameScr.arrItemAoNu = items; break;
            case 24: GameScr.arrItemGangTayNam = items; break;
            case 25: GameScr.arrItemGangTayNu = items; break;
            case 26: GameScr.arrItemQuanNam = items; break;
            case 27: GameScr.arrItemQuanNu = items; break;
            case 28: GameScr.arrItemGiayNam = items; break;
            case 29: GameScr.arrItemGiayNu = items; break;
            case 32: GameScr.arrItemFashion = items; break;
            case 34: GameScr.arrItemClanShop = items; break;
            case 35: GameScr.arrItemElites = items; break;
            // The upgrade, crystal merge and gem inlay panels come with no list.
            case 10: case 11: case 47: break;
            // An unknown typeUI returns before openPanel, so the list is dropped and listPicked
            // keeps its value for the next list.
            default: return;
        }
        openPanel(typeUI);
    }

    /** Shows a list that answers the player's NPC pick (a shop or the box) unless a panel is already up. */
    private static void openPanel(int typeUI) {
        // The panel opens only for a player's pick, on the game screen, when no panel is painting.
        if (listPicked && GameCanvas.currentScreen instanceof GameScr && !GameScr.isPaintUI()) {
            PanelRouter.openPanel(GameScr.gI(), typeUI);
        }
        // Cleared on every call, so one pick opens at most one panel.
        listPicked = false;
    }

    /** Hits of one skill use: HP left on each target, then the Tier130 skill effects. */
    private void combat(DataInputStream in) throws IOException {
        // Mob records are id short, a skipped int, HP int and a skipped boolean; character records
        // are id int, a skipped int and HP int.
        int casterId = in.readInt();
        int skillId = in.readShort();
        int[] mobIds = new int[in.readByte()];
        for (int i = 0; i < mobIds.length; i++) {
            mobIds[i] = in.readShort();
            in.readInt();
            int hp = in.readInt();
            in.readBoolean();
            Mob mob = mob(mobIds[i]);
            if (mob != null) {
                mob.hp = hp;
                mob.injure();
            }
        }
        int[] charIds = new int[in.readByte()];
        for (int i = 0; i < charIds.length; i++) {
            charIds[i] = in.readInt();
            in.readInt();
            int hp = in.readInt();
            Char c = anyChar(charIds[i]);
            if (c != null) c.cHp = hp;
        }
        // The event kind depends on which list is empty: no characters gives a mob event, even
        // when both lists are empty; no mobs gives a character event; otherwise a mixed event.
        if (charIds.length == 0) {
            Tier130CombatAdapter.mobEvent(casterId, skillId, mobIds);
        } else if (mobIds.length == 0) {
            Tier130CombatAdapter.charEvent(casterId, skillId, charIds);
        } else {
            Tier130CombatAdapter.mixedEvent(casterId, skillId, mobIds, charIds);
        }
    }

    private void taskMain(Char me, DataInputStream in) throws IOException {
        int taskId = in.readShort();
        byte index = in.readByte();
        String title = in.readUTF();
        String detail = in.readUTF();
        // Sub-task names and their counts come in pairs, in wire order.
        String[] subNames = new String[in.readByte()];
        short[] counts = new short[subNames.length];
        for (int i = 0; i < subNames.length; i++) {
            subNames[i] = in.readUTF();
            counts[i] = in.readShort();
        }
        short count = in.readShort();
        // Two row tables follow, the maps first and then the NPCs.
        GameScr.taskGotoMap = readRows(in);
        GameScr.taskGotoNpc = readRows(in);
        me.ctaskId = taskId;
        // A negative task id leaves no main task, although ctaskId still takes the id.
        me.taskMaint = taskId < 0 ? null : new Task(index, title, detail, subNames, counts, count);
    }

    /** A count of rows, each a count of bytes. */
    private static byte[][] readRows(DataInputStream in) throws IOException {
        // Bytes 2, 1, x, 3, a, b, c give two rows: {x} and {a, b, c}.
        byte[][] rows = new byte[in.readByte()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new byte[in.readByte()];
            in.readFully(rows[i]);
        }
        return rows;
    }

    private void partyList(Char me, DataInputStream in) throws IOException {
        // The leading boolean is skipped and the party list is rebuilt.
        in.readBoolean();
        GameScr.vParty.removeAllElements();
        for (int n = in.readByte(); n > 0; n--) {
            Party party = new Party();
            party.charId = in.readInt();
            party.name = in.readUTF();
            in.readByte();
            in.readShort();
            // A member points to the own character, to a character in the map, or to null when it
            // is in neither.
            party.character = party.charId == me.charID ? me : charInMap(party.charId);
            GameScr.vParty.addElement(party);
        }
        if (GameScr.vParty.size() > 0) {
            // The first entry's name goes to SocialRequests whenever the party is not empty.
            SocialRequests.partyJoined(((Party) GameScr.vParty.firstElement()).name);
        }
    }

    // ---- records ----

    private static Item[] readItems(DataInputStream in, int count, int typeUI) throws IOException {
        // Index i becomes each item's indexUI, and empty places stay null at their index.
        Item[] items = new Item[count];
        for (int i = 0; i < count; i++) {
            items[i] = readItem(in, typeUI, i);
        }
        return items;
    }

    /**
     * A new bag or body with the Item objects the client holds for its items: for each, the first
     * unused one of the same template, upgrade and options in the old list, then in those let go
     * of last time, then in the other list takes the new values, so an item followed by identity
     * (equipped, staged) stays the same object when it moves between bag and body.
     */
    private static Item[] keepHeld(Item[] old, Item[] other, Item[] items) {
        // The pool is filled in order: the old list, then released, then the other list. The first
        // unused match is taken from the old list first, so an item already held in this list
        // keeps its object.
        MyVector pool = new MyVector();
        addNew(pool, old);
        addNew(pool, released);
        addNew(pool, other);
        for (int i = 0; i < items.length; i++) {
            for (int k = 0; items[i] != null && k < pool.size(); k++) {
                Item held = (Item) pool.elementAt(k);
                if (sameItem(held, items[i])) {
                    held.typeUI = items[i].typeUI;
                    held.indexUI = items[i].indexUI;
                    held.quantity = items[i].quantity;
                    held.sys = items[i].sys;
                    held.isLock = items[i].isLock;
                    held.expires = items[i].expires;
                    held.isExpires = items[i].isExpires;
                    // For example, a sword object in the bag that now comes in a BODY message is
                    // found through the bag, takes the body's place data and replaces the new
                    // record, then leaves the pool so that no other record can claim it.
                    items[i] = held;
                    pool.removeElementAt(k);
                    break;
                }
            }
        }
        // Objects the other list still holds are taken out of the pool, so only items held by
        // neither list are kept as released.
        for (int i = 0; other != null && i < other.length; i++) {
            pool.removeElement(other[i]);
        }
        // released is replaced on every call, so a let-go item can be claimed back only by the
        // next bag or body message.
        released = new Item[pool.size()];
        pool.copyInto(released);
        return items;
    }

    /** Adds the items of {@code list} that {@code pool} does not hold yet. */
    private static void addNew(MyVector pool, Item[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            // Null entries and objects already pooled are skipped, so one object is never offered
            // twice.
            if (list[i] != null && !pool.contains(list[i])) pool.addElement(list[i]);
        }
    }

    private static boolean sameItem(Item a, Item b) {
        // Templates and option templates are compared by reference, and options must match in the
        // same order; the same options in another order do not match.
        if (a.template != b.template || a.upgrade != b.upgrade || a.options.size() != b.options.size()) return false;
        for (int i = 0; i < a.options.size(); i++) {
            ItemOption x = (ItemOption) a.options.elementAt(i);
            ItemOption y = (ItemOption) b.options.elementAt(i);
            if (x.optionTemplate != y.optionTemplate || x.param != y.param) return false;
        }
        return true;
    }

    /** One ITEM record; null for an empty place. */
    private static Item readItem(DataInputStream in, int typeUI, int index) throws IOException {
        short templateId = in.readShort();
        // A negative template id marks an empty place, and no further fields are read for it.
        if (templateId < 0) return null;
        Item item = new Item();
        item.template = ItemTemplates.get(templateId);
        item.typeUI = typeUI;
        item.indexUI = index;
        item.quantity = in.readInt();
        item.upgrade = in.readByte();
        item.sys = in.readByte();
        item.isLock = in.readBoolean();
        item.expires = in.readInt();
        // An expiry of -1 means the item never expires.
        item.isExpires = item.expires != -1;
        item.options = new MyVector();
        for (int n = in.readByte(); n > 0; n--) {
            ItemOption option = new ItemOption();
            int optionId = in.readShort();
            option.param = in.readInt();
            ItemOptionTemplate[] templates = GameScr.iOptionTemplates;
            // An unknown option id gives a null template, but the option is still added, so the
            // option count matches the wire.
            option.optionTemplate = templates != null && optionId >= 0 && optionId < templates.length
                    ? templates[optionId] : null;
            item.options.addElement(option);
        }
        return item;
    }

    private static Mob readMob(DataInputStream in) throws IOException {
        Mob mob = new Mob();
        mob.mobId = in.readShort();
        mob.templateId = in.readShort();
        // The spawn point is also kept as the first position.
        mob.x = mob.xFirst = in.readShort();
        mob.y = mob.yFirst = in.readShort();
        mob.hp = in.readInt();
        mob.maxHp = in.readInt();
        mob.level = in.readShort();
        mob.status = in.readByte();
        mob.levelBoss = in.readByte();
        mob.isBoss = in.readBoolean();
        return mob;
    }

    private static ItemMap readItemMap(DataInputStream in) throws IOException {
        ItemMap item = new ItemMap();
        item.itemMapId = in.readShort();
        item.template = ItemTemplates.get(in.readShort());
        item.xEnd = in.readShort();
        item.yEnd = in.readShort();
        // The trailing int is skipped.
        in.readInt();
        return item;
    }

    private static Char readPlayer(DataInputStream in) throws IOException {
        Char c = new Char();
        c.charID = in.readInt();
        c.cName = in.readUTF();
        c.nClass = classOf(in.readByte());
        c.cgender = in.readByte();
        c.clevel = in.readShort();
        c.cx = in.readShort();
        c.cy = in.readShort();
        c.cHp = in.readInt();
        c.cMaxHp = in.readInt();
        c.cTypePk = in.readByte();
        c.cClanName = in.readUTF();
        c.head = in.readShort();
        c.body = in.readShort();
        c.leg = in.readShort();
        c.wp = in.readShort();
        c.cMP = in.readInt();
        c.cMaxMP = in.readInt();
        c.cExp = in.readLong();
        c.pPoint = in.readShort();
        c.sPoint = in.readShort();
        // A new player starts with an empty effect list; body items are read apart from this, as
        // VIEW_INFO does.
        c.vEff = new MyVector();
        return c;
    }

    // ---- lookups in the current map ----

    private static Char charInMap(int charId) {
        // Linear search that returns the first entry with the id, or null.
        for (int i = 0; i < GameScr.vCharInMap.size(); i++) {
            Char c = (Char) GameScr.vCharInMap.elementAt(i);
            if (c.charID == charId) return c;
        }
        return null;
    }

    /** The own character or another one in the map. */
    private static Char anyChar(int charId) {
        Char me = Char.getMyChar();
        // The own character is checked first, then the map's characters.
        return me.charID == charId ? me : charInMap(charId);
    }

    private static Mob mob(int mobId) {
        for (int i = 0; i < GameScr.vMobAttack.size(); i++) {
            Mob mob = (Mob) GameScr.vMobAttack.elementAt(i);
            if (mob.mobId == mobId) return mob;
        }
        return null;
    }

    private static ItemMap itemMap(int itemMapId) {
        for (int i = 0; i < GameScr.vItemMap.size(); i++) {
            ItemMap item = (ItemMap) GameScr.vItemMap.elementAt(i);
            if (item.itemMapId == itemMapId) return item;
        }
        return null;
    }

    private static void removeTaskOrder(int taskId) {
        // Walks backwards, so removing an element does not skip the one after it, and every order
        // with the id is removed.
        for (int i = Char.taskOrders.size() - 1; i >= 0; i--) {
            if (((TaskOrder) Char.taskOrders.elementAt(i)).taskId == taskId) Char.taskOrders.removeElementAt(i);
        }
    }

    private static void removeEffect(Char c, int effectId) {
        // Walks backwards for the same reason; effects without a template are never removed here.
        for (int i = c.vEff.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) c.vEff.elementAt(i);
            if (effect.template != null && effect.template.id == effectId) c.vEff.removeElementAt(i);
        }
    }
}
