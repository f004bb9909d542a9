package s1;

public class ServerEndpoints {
}
