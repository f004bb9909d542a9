package s1;

public class KeybindScreen {
}
