package s1;

public class QuestRequests {
}
