package s1;

public class ItemOption {
}
