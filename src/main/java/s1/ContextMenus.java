package s1;

public class ContextMenus {
}
