package s1;

public class Message {
}
