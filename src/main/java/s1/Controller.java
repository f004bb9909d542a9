package s1;

public class Controller {
}
