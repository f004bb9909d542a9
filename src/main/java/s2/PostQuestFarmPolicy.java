package s2;

// Pure policy: after a quest finishes, decide whether the client should
// continue the quest chain (task ids up to 10), stop because the target level
// is reached, travel to the farm map, or start farming there.
public final class PostQuestFarmPolicy {
   public static final int CONTINUE_QUEST = 0;
   public static final int TRAVEL_TO_FARM = 1;
   public static final int START_FARMING = 2;
   public static final int STOP_COMPLETE = 3;

   public static final int MAP_SUOI_AKAGI = 30;
   public static final int MAP_CANH_DONG_HIYA = 40;

   private PostQuestFarmPolicy() {
   }

   // Decide the next automation step. Task ids <= 10 keep following the quest chain.
   public static int decide(int ctaskId, int clevel, int currentMapId, int farmMapId, int maxLevel) {
      if (ctaskId <= 10) {
         return CONTINUE_QUEST;
      }
      if (clevel >= maxLevel) {
         return STOP_COMPLETE;
      }
      if (currentMapId != farmMapId) {
         return TRAVEL_TO_FARM;
      }
      return START_FARMING;
   }

   // Task ids <= 10 use the level grind map pool; later ones stay on Canh Dong Hiya
   // if already there, otherwise farm on Suoi Akagi.
   public static int resolveFarmMap(int ctaskId, int clevel, int classId, int currentMapId) {
      if (ctaskId <= 10) {
         return LevelGrindMapPool.resolve(ctaskId, clevel, classId, currentMapId);
      }
      // Reached only for task ids above 10; staying on Canh Dong Hiya avoids travelling when the
      // player is already on it.
      return currentMapId == MAP_CANH_DONG_HIYA ? MAP_CANH_DONG_HIYA : MAP_SUOI_AKAGI;
   }
}
