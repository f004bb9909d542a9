package s1;

public class CombatRequests {
}
