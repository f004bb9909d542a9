package s1;

public class Paint {
}
