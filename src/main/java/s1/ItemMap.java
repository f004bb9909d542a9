package s1;

public class ItemMap {
}
