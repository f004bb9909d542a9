package s1;

public class CharacterCombat {
}
