package s1;

public class ClanActions {
}
