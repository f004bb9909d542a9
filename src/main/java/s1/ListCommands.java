package s1;

public class ListCommands {
}
