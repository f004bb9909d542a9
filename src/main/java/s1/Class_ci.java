package s1;

public class Class_ci {
}
