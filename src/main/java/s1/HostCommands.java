package s1;

import java.util.Hashtable;

/**
 * Argument parsing and validation of the commands the host sends.
 */
public class HostCommands {
    public static String arg(Hashtable args, String text) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static String checkHunt(String mode, String target) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static String checkStartMainQuest(int currentClassId, Hashtable args) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static int effectiveMainQuestClassId(int value, Hashtable args) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static String huntCommand(String mode, String target) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static int parseAllocMode(Hashtable args) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static boolean parseBoolParam(Hashtable args, String text) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static int[] parseCustomSplit(Hashtable args) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static int parseNumber(String target) {
        throw new UnsupportedOperationException("[bridges]");
    }

    public static String[] splitCsv(String membersCsv) {
        throw new UnsupportedOperationException("[bridges]");
    }
}
