package s1;

public class InstanceStatusProbe {
}
