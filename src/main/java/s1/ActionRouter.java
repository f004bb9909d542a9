package s1;

public class ActionRouter {
}
