package s1;

public class Scroll {
}
