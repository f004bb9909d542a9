package s1;

public class Char {
}
