package s1;

public class Mob {
}
