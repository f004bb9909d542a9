package s1;

public class ServerEffect {
}
