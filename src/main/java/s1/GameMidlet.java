package s1;

public class GameMidlet extends s1.javax.microedition.midlet.MIDlet {
}
