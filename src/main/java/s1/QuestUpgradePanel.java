package s1;

public class QuestUpgradePanel {
}
