package s1;

public class Party {
}
