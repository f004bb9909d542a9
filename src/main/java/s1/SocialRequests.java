package s1;

public class SocialRequests {
}
