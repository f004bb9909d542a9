package s1;

public class MovePoint {
}
