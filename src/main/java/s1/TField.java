package s1;

public class TField {
}
