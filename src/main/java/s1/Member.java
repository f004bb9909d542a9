package s1;

public class Member {
}
