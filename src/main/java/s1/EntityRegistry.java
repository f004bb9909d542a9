package s1;

public class EntityRegistry {
}
