package s1;

/**
 * The template of an NPC: name, parts and menu.
 */
public class NpcTemplate {
    public int bodyId;
    public int headId;
    public int legId;
    /**
     * A plain holder; the fields stay null or 0 until set.
     */
    public String[][] menu;
    public String name;
    public int npcTemplateId;
}
