package s1;

public class ItemTemplates {
}
