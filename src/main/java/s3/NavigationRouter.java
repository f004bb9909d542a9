/*
 * Maps an action type to one fixed destination: a map id, an NPC template id and that NPC's x and
 * y position. isFocusValid then confirms that a focused object is an Npc of the target template
 * that is also present in a given active set.
 */
package s3;

public final class NavigationRouter {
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

    private NavigationRouter() {
    }

    public static int resolveTargetMap(int actionType) {
        if (actionType == ACTION_ATTENDANCE) {
            return MAP_TONE_VILLAGE;
        }
        if (actionType == ACTION_LUCKY_SPIN) {
            return MAP_OOKAZA_SCHOOL;
        }
        // Any action other than the two known ones, including ACTION_NONE, yields -1, the same
        // fallback the other resolve methods use.
        return -1;
    }

    public static int resolveTargetNpc(int actionType) {
        if (actionType == ACTION_ATTENDANCE) {
            return NPC_ADMIN_ID;
        }
        if (actionType == ACTION_LUCKY_SPIN) {
            return NPC_RAKKII_ID;
        }
        return -1;
    }

    public static int resolveTargetX(int actionType) {
        if (actionType == ACTION_ATTENDANCE) {
            return NPC_ADMIN_X;
        }
        if (actionType == ACTION_LUCKY_SPIN) {
            return NPC_RAKKII_X;
        }
        return -1;
    }

    public static int resolveTargetY(int actionType) {
        if (actionType == ACTION_ATTENDANCE) {
            return NPC_ADMIN_Y;
        }
        if (actionType == ACTION_LUCKY_SPIN) {
            return NPC_RAKKII_Y;
        }
        return -1;
    }

    /**
     * Returns false for anything that is not an Npc with a template, then delegates to the
     * overload using that template's id.
     */
    public static boolean isFocusValid(Object focus, int targetNpcId, MyVector activeSet) {
        if (focus == null || !(focus instanceof Npc)) {
            return false;
        }
        Npc npc = (Npc) focus;
        if (npc.template == null) {
            return false;
        }
        return isFocusValid(npc.template.npcTemplateId, targetNpcId, focus, activeSet);
    }

    /**
     * The id check runs first, so a focus of the wrong template is rejected without searching
     * activeSet; contains compares elements by equals.
     */
    public static boolean isFocusValid(int npcTplId, int targetNpcId, Object focus, MyVector activeSet) {
        if (npcTplId != targetNpcId) {
            return false;
        }
        if (focus == null || activeSet == null) {
            return false;
        }
        return activeSet.contains(focus);
    }
}
