package s1;

public class GameCanvas implements IActionListener {
}
