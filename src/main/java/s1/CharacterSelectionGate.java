package s1;

public class CharacterSelectionGate {
}
