package s1;

public class ManualOverrideMode {
}
