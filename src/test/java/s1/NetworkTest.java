package s1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client's network against the game stand-in: framing, logins, refusal, drop. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetworkTest {

    /**
     * JUnit makes this directory once for the class, so what the rig writes there lasts across the
     * ordered tests.
     */
    @TempDir
    static Path rms;

    private static GameRig rig;

    @BeforeAll
    static void start() throws IOException {
        rig = GameRig.start(rms);
        // The one account every login test here uses.
        rig.account("nettest", "matkhau1");
    }

    @AfterAll
    static void stop() {
        rig.close();
    }

    @Test
    void aMessageIsWrittenAndReadBackThroughTheFraming() throws IOException {
        Message npcSay = new Message((byte) 38);
        npcSay.writer().writeShort(25);
        npcSay.writer().writeUTF("Đây là nhiệm vụ thứ 1/20.");
        // Every byte of this body has the same value, so any lost or shifted byte shows in the
        // array comparison.
        byte[] big = new byte[70_000];
        Arrays.fill(big, (byte) 7);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Two frames back to back in one stream check that reading the first stops exactly at its
        // end.
        wire.write(Session_ME.encodeFrame(npcSay.command(), npcSay.getData()));
        wire.write(Session_ME.encodeFrame((byte) -28, big));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));

        Message first = Session_ME.readFrame(in);
        assertEquals(38, first.command());
        assertEquals(25, first.peekUnsignedShort(), "peeked without consuming");
        assertEquals(25, first.reader().readUnsignedShort());
        assertEquals("Đây là nhiệm vụ thứ 1/20.", first.reader().readUTF());
        Message second = Session_ME.readFrame(in);
        assertEquals(-28, second.command());
        // available() gives what is left of the second body, which must be all of it.
        byte[] body = new byte[second.reader().available()];
        second.reader().readFully(body);
        assertArrayEquals(big, body, "a body past 65534 bytes uses the extended length");

        // An extended length beyond the transport guard's 4 MiB fails the read.
        byte[] oversized = {1, (byte) 0xFF, (byte) 0xFF, 0, 0x50, 0, 0};
        assertThrows(IOException.class, () -> Session_ME.readFrame(new DataInputStream(new ByteArrayInputStream(oversized))));
    }

    @Test
    @Order(1)
    void aPasswordLoginBringsTheDataAndTheCharactersThenTheDeviceTokenLogsIn() {
        // Remembered, so the login also brings back a device token, which is awaited together with
        // the list.
        rig.onGame(() -> SelectServerScr.startLogin("nettest", "matkhau1", true));
        assertTrue(rig.await(() -> SelectCharScr.gI().name != null
                && CredentialLogin.savedTokenFor("nettest") != null), "character list and device token");
        assertTrue(DataUpdateMessages.isResourcesReady(), "catalogs and tables parsed");
        assertNotNull(GameScr.nClasss);

        // The saved token is reused below for a login that carries no password.
        String token = CredentialLogin.savedTokenFor("nettest");
        rig.onGame(() -> {
            // Closing the session and clearing the account makes the next login start fresh, with
            // only the token to go on.
            Session_ME.getInstance().close();
            SelectCharScr.clearAccount();
        });
        rig.onGame(() -> SelectServerScr.startCredentialLogin(2, token, "nettest", true));
        assertTrue(rig.await(() -> CredentialLogin.state() == CredentialLogin.STATE_SUCCESS
                && SelectCharScr.gI().name != null), "the token login is accepted");
    }

    @Test
    @Order(2)
    void aRefusedTokenLoginReachesCredentialLogin() {
        rig.onGame(() -> Session_ME.getInstance().close());
        String unknown = "A".repeat(43);
        rig.onGame(() -> SelectServerScr.startCredentialLogin(2, unknown, "nettest", false));
        // The state is checked only after the refusal code has arrived, since both are set by
        // CredentialLogin.
        assertTrue(rig.await(() -> CredentialLogin.lastResult() == CredentialLogin.CODE_TOKEN_INVALID),
                "code 2 routed to CredentialLogin, result " + CredentialLogin.lastResult());
        assertEquals(CredentialLogin.STATE_ERROR, CredentialLogin.state());
    }

    @Test
    @Order(3)
    void aServerThatGoesAwayIsNoticedAsADrop() throws IOException {
        rig.onGame(() -> Session_ME.getInstance().close());
        rig.onGame(() -> SelectServerScr.startLogin("nettest", "matkhau1", false));
        // Waits for a settled connection with the list, so the failure count taken next does not
        // include the login.
        assertTrue(rig.await(() -> Session_ME.getInstance().connected && !Session_ME.getInstance().connecting
                && SelectCharScr.gI().name != null));
        int failures = NetTrace.failCount();
        rig.stopGame();
        assertTrue(rig.await(() -> !Session_ME.getInstance().connected
                && GameCanvas.currentDialog == GameCanvas.msgdlg), "the drop is noticed and told");
        assertTrue(NetTrace.failCount() > failures, "counted as a receive failure");
        rig.restartGame();
    }

    @Test
    @Order(5)
    void anItemEquippedFromTheBagStaysTheSameObjectOnTheBody() {
        assertNotNull(ItemTemplates.get((short) 95), "the catalog of the login above");
        assertTrue(rig.onGame(() -> {
            Char me = Char.getMyChar();
            // A new inventory, so the slots hold only the items sent below.
            me.inv = new Inventory();
            // A bag of two items: template 95 with quantity 1 in slot 0, and template 13 with
            // quantity 5 in slot 1.
            receive(10, new int[] {95, 1}, new int[] {13, 5});
            Item shirt = me.inv.arrItemBag[0];
            Item potions = me.inv.arrItemBag[1];
            // As the stand-in equips: the bag without the shirt first, then the body with it.
            receive(10, new int[] {-1}, new int[] {13, 4});
            // The body message puts template 95 in body slot 2; the check is that the shirt and
            // potions stay the same objects through both messages.
            receive(17, new int[] {-1}, new int[] {-1}, new int[] {95, 1});
            return me.arrItemBody[2] == shirt && me.inv.arrItemBag[1] == potions && potions.quantity == 4;
        }));
    }

    @Test
    @Order(6)
    void aDropAckAfterASaleTimedOutOnTheSameSlotReleasesTheDrop() throws InterruptedException {
        rig.onGame(() -> Session_ME.getInstance().close());
        MutationGate gate = MutationGate.getInstance();
        try {
            Item potions = rig.onGame(() -> {
                Char.getMyChar().inv = new Inventory();
                receive(10, new int[] {13, 5});
                // Arms the gate so the sale is taken as a pending mutation on slot 0.
                gate.setArmed(true);
                gate.submitSell(0, Char.getMyChar().inv.arrItemBag[0], 5);
                return Char.getMyChar().inv.arrItemBag[0];
            });
            // Sleeps past the sale's timeout as the later steps assume it, then ticks so the gate
            // notices the timeout.
            Thread.sleep(2100);
            gate.tick();
            // The disposal falls back to a drop on the slot whose sale timed out.
            assertTrue(gate.submitDrop(0, potions));
            // The ack names the drop's op on slot 0, so the gate must match it to the drop and not
            // to the timed-out sale.
            rig.onGame(() -> mutationAck(MutationGate.OP_DROP, 0));
            assertFalse(gate.isLocked(), "the drop's ack is no late sale ack");
            assertNull(rig.onGame(() -> Char.getMyChar().inv.arrItemBag[0]), "dropped from the bag");
        } finally {
            // The breaker is reset whatever the outcome, so gate state from here does not carry
            // into later tests.
            gate.resetBreaker();
        }
    }

    /** Hands the Controller a BAG (10) or BODY (17) of {templateId, quantity} items (-1 empty). */
    private static void receive(int command, int[]... items) {
        try {
            Message message = new Message((byte) command);
            DataOutputStream out = message.writer();
            // A count first, then each item as a short template id; a negative id ends that item
            // there, as an empty slot.
            out.writeByte(items.length);
            for (int[] item : items) {
                out.writeShort(item[0]);
                if (item[0] < 0) continue;
                // A non-empty item carries an int quantity and then eight fixed bytes.
                out.writeInt(item[1]);
                out.write(new byte[] {0, 0, 0, -1, -1, -1, -1, 0});
            }
            // A BAG message ends with twelve more zero bytes; a BODY message ends with its last
            // item.
            out.write(new byte[command == 10 ? 12 : 0]);
            // Round-trips through encodeFrame and readFrame, so the Controller gets a message
            // exactly as read from the wire.
            Controller.gI().handle(Session_ME.readFrame(new DataInputStream(
                    new ByteArrayInputStream(Session_ME.encodeFrame(message.command(), message.getData())))));
        } catch (IOException e) {
            // Wrapped unchecked so the helper can run inside onGame lambdas.
            throw new UncheckedIOException(e);
        }
    }

    /** Hands the Controller a MUTATION_ACK (11) that leaves nothing in the slot. */
    private static void mutationAck(int op, int slot) {
        try {
            Message message = new Message((byte) 11);
            DataOutputStream out = message.writer();
            out.writeByte(op);
            out.writeByte(slot);
            out.writeInt(0);
            out.writeInt(0);
            // Round-trips through the framing like receive before reaching the Controller.
            Controller.gI().handle(Session_ME.readFrame(new DataInputStream(
                    new ByteArrayInputStream(Session_ME.encodeFrame(message.command(), message.getData())))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    @Order(4)
    void aKeyOfTheWrongLengthClosesTheConnection() throws IOException {
        rig.onGame(() -> Session_ME.getInstance().close());
        // A loopback server on a free port stands in for the game server, so the test controls
        // every byte the client gets.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // connect runs on the game thread while accept waits for the client on the test
            // thread.
            rig.onGame(() -> Session_ME.getInstance().connect("127.0.0.1", server.getLocalPort()));
            try (Socket client = server.accept()) {
                assertEquals(-27, Session_ME.readFrame(new DataInputStream(client.getInputStream())).command(),
                        "the key is asked for first");
                int failures = NetTrace.failCount();
                // Answers the key request with a one-byte key in a frame of the same command.
                client.getOutputStream().write(Session_ME.encodeFrame((byte) -27, new byte[] {0}));
                assertTrue(rig.await(() -> !Session_ME.getInstance().connected), "closed on the bad key");
                assertTrue(NetTrace.failCount() > failures, "counted as a key failure");
            }
        }
    }
}
