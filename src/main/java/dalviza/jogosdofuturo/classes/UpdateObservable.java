/*
 * Lets ApplicationData signal a finished refresh; notifyUpdate calls observers on the caller's
 * thread, then clears the flag.
 */
package dalviza.jogosdofuturo.classes;

import java.util.Observable;

/**
 * Signals changed data to its observers.
 * */
public class UpdateObservable extends Observable {

    public UpdateObservable()
    {
        super();
    }

    public void notifyUpdate()
    {
        setChanged();
        notifyObservers();
        clearChanged();
    }
}
