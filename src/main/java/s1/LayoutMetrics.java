package s1;

public class LayoutMetrics  {
}
