/*
 * Vector subclass whose overridden add, insert, read and remove methods are all final and
 * synchronized, each simply delegating to the Vector method of the same name with the same
 * arguments.
 */
package s3;

import java.util.Vector;

public final class MyVector extends Vector {
	@Override
	public final synchronized void addElement(Object obj) {
		super.addElement(obj);
	}

	@Override
	public final synchronized Object elementAt(int i) {
		return super.elementAt(i);
	}

	@Override
	public final synchronized void removeAllElements() {
		super.removeAllElements();
	}

	@Override
	public final synchronized boolean removeElement(Object obj) {
		return super.removeElement(obj);
	}

	@Override
	public final synchronized void insertElementAt(Object obj, int i) {
		super.insertElementAt(obj, i);
	}

	@Override
	public final synchronized void removeElementAt(int i) {
		super.removeElementAt(i);
	}
}
