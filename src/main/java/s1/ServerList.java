package s1;

public class ServerList {
}
