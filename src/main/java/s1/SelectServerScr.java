package s1;

public class SelectServerScr extends mScreen {
}
