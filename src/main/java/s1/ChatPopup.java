package s1;

public class ChatPopup {
}
