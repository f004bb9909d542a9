package s1;

public class ItemRequests {
}
