package s1;

public class AutoReconnectSnapshot {
}
