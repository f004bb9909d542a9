package s1;

public class ChatTab {
}
