package s1;

public class TileMap {
}
