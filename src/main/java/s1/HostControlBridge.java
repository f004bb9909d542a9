package s1;

public class HostControlBridge {
}
