/*
 * Vector subclass whose six element methods each delegate to the same Vector method under the
 * instance lock; NavigationRouter checks membership in it with contains.
 */
package s1;

import java.util.Vector;

public final class MyVector extends Vector
{
    @Override
    public final synchronized void addElement(final Object obj) {
        super.addElement(obj);
    }
    
    @Override
    public final synchronized Object elementAt(final int n) {
        return super.elementAt(n);
    }
    
    @Override
    public final synchronized void removeAllElements() {
        super.removeAllElements();
    }
    
    @Override
    public final synchronized boolean removeElement(final Object obj) {
        return super.removeElement(obj);
    }
    
    @Override
    public final synchronized void insertElementAt(final Object obj, final int n) {
        super.insertElementAt(obj, n);
    }
    
    @Override
    public final synchronized void removeElementAt(final int n) {
        super.removeElementAt(n);
    }
}
