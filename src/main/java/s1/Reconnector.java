package s1;

public class Reconnector {
}
