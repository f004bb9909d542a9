package s1;

public class mScreen  {
}
