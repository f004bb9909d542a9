package s1;

public class HostCommands {
}
