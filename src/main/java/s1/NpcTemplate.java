package s1;

public class NpcTemplate {
}
