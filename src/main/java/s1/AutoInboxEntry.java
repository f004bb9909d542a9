package s1;

/** One server text for the jobs, filled in place by {@link AutoInbox#poll}. */
public final class AutoInboxEntry {
    /** Message kind: 38 NPC say, -20 party beacon, -26 server notice. */
    public int opcode;
    /**
     * Every poll overwrites all fields, so one entry can be reused.
     */
    public int npcId;
    public String text;
}
