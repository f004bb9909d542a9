package s1;

public class TaskOrder {
}
