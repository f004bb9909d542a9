package s1;

public class Waypoint {
}
