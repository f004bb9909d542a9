package s2.javax.microedition.media;

/**
 * Basic interface for Controls.
 */
public interface Control {

}
