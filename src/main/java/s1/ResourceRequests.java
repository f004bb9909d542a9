package s1;

public class ResourceRequests {
}
