/*
 * Static helpers that each build one outgoing Message with a fixed command byte, write that
 * command's fields through the message's writer, and hand it to the caller's session to send. None
 * of them keep state, and exceptions raised while building or sending are printed instead of being
 * thrown to the caller.
 */
package s1;

public final class WorldRequests {

    private WorldRequests() {
    }

    /**
     * Writes the target x and then y as shorts after command byte 1. The message is closed only
     * after a successful send.
     */
    public static void charMove(ISession session, int xEnd, int yEnd) {
        try {
            Message msg;
            //nhan vat di chuyen
            msg = new Message((byte) 1);
            msg.writer().writeShort(xEnd);
            msg.writer().writeShort(yEnd);
            session.sendMessage(msg);
            msg.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUIZone(ISession session) {
        Message m = null;
        try {
            //open zone UI
            m = new Message((byte) 36);
            session.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            m.close();
        }
    }

    public static void updateMap(ISession session) {
        Message m = null;
        try {
            //request update map
            m = MessageFactory.messageNotMap((byte) -121);
            session.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            m.close();
        }
    }

    public static void moveMember(ISession session, int idMem) {
        Message m = null;
        try {
            //move member (subcommand)
            m = MessageFactory.messageSubCommand((byte) -86);
            // idMem goes out as a single byte through writeByte.
            m.writer().writeByte(idMem);
            session.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            m.close();
        }
    }

    public static void viewInfo(ISession session, String cName) {
        Message m = null;
        try {
            //view info
            m = new Message((byte) 93);
            // The name is written as UTF text, followed by a zero byte.
            m.writer().writeUTF(cName);
            m.writer().writeByte(0);
            session.sendMessage(m);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            m.close();
        }
    }

}
