package s1;

public class Command1 {
}
