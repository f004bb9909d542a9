package s1;

public class InfoMe {
}
