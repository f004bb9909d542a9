package s1.javax.microedition.media;

// Marker interface for media controls.
public interface Control {
}
