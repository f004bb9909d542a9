package s1;

public class ReconnectGates {
}
