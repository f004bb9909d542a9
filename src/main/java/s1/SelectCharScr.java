package s1;

public class SelectCharScr extends mScreen {
}
