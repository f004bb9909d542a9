package s1;

public class MotherCanvas extends s1.javax.microedition.lcdui.Canvas {
}
