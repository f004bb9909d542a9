package s1;

public class AttackFlow {
}
