package s1;

public class Session_ME {
}
