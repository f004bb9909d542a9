package s1;

public class mResources  {
}
