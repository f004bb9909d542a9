package s1;

public class Menu {
}
