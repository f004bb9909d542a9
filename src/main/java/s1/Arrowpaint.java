package s1;

public class Arrowpaint {
}
