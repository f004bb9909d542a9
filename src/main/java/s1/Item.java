package s1;

public class Item {
}
