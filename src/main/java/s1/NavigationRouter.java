/*
 * Maps an action code to a fixed destination: a map id, an NPC template id and that NPC's x and y
 * position. Each resolver returns -1 for an action it does not know. isFocusValid then checks that
 * a focused object is an Npc with the target template id and is still present in the given active
 * set.
 */
package s1;

public final class NavigationRouter
{
    /**
     * ACTION_NONE and any unlisted code make all four resolvers return -1.
     */
    public static final int ACTION_NONE = 0;

    public static final int ACTION_ATTENDANCE = 1;
    public static final int ACTION_LUCKY_SPIN = 2;
    public static final int MAP_TONE_VILLAGE = 22;
    public static final int MAP_OOKAZA_SCHOOL = 72;
    public static final int NPC_ADMIN_ID = 38;
    public static final int NPC_RAKKII_ID = 30;
    public static final int NPC_ADMIN_X = 2100;
    public static final int NPC_ADMIN_Y = 144;
    public static final int NPC_RAKKII_X = 1476;
    public static final int NPC_RAKKII_Y = 672;

    private NavigationRouter()
    {
    }

    
    public static int resolveTargetMap(int action)
    {
        if (action == ACTION_ATTENDANCE)
        {
            return MAP_TONE_VILLAGE;
        }
        if (action == ACTION_LUCKY_SPIN)
        {
            return MAP_OOKAZA_SCHOOL;
        }
        return -1;
    }

    
    public static int resolveTargetNpc(int action)
    {
        if (action == ACTION_ATTENDANCE)
        {
            return NPC_ADMIN_ID;
        }
        if (action == ACTION_LUCKY_SPIN)
        {
            return NPC_RAKKII_ID;
        }
        return -1;
    }

    
    public static int resolveTargetX(int action)
    {
        if (action == ACTION_ATTENDANCE)
        {
            return NPC_ADMIN_X;
        }
        if (action == ACTION_LUCKY_SPIN)
        {
            return NPC_RAKKII_X;
        }
        return -1;
    }

    
    public static int resolveTargetY(int action)
    {
        if (action == ACTION_ATTENDANCE)
        {
            return NPC_ADMIN_Y;
        }
        if (action == ACTION_LUCKY_SPIN)
        {
            return NPC_RAKKII_Y;
        }
        return -1;
    }

    
    public static boolean isFocusValid(Object focus, int targetNpcId, MyVector activeSet)
    {
        // Rejects a null focus, a non-Npc focus and an Npc without a template before the ids are
        // compared.
        if (focus == null || !(focus instanceof Npc))
        {
            return false;
        }
        Npc npc = (Npc) focus;
        if (npc.template == null)
        {
            return false;
        }
        return isFocusValid(npc.template.npcTemplateId, targetNpcId, focus, activeSet);
    }

    
    public static boolean isFocusValid(int templateId, int targetNpcId, Object entity, MyVector activeSet)
    {
        // The id is checked first, then membership, which Vector.contains decides with equals; a
        // null entity or set is never valid.
        if (templateId != targetNpcId)
        {
            return false;
        }
        if (entity == null || activeSet == null)
        {
            return false;
        }
        if (!activeSet.contains(entity))
        {
            return false;
        }
        return true;
    }
}
