package s1;

public class HostChat {
}
