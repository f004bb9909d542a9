package s1;

public class ItemStands {
}
