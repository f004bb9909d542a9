package s1;

public class ItemTemplate {
}
