package s1;

public class MessageFactory {
}
