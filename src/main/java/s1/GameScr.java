package s1;

public class GameScr extends mScreen {
}
