package s1;

public class OpenAllItemTask {
}
