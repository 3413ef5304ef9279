/*
 * Chains two observables. VersionObservable.changeMe notifies its observers, and VersionObserver
 * forwards each notification to the static versionObservable, doing nothing while that field is
 * null. The message argument of changeMe is not used.
 */
package com.weldanor.utils;

import java.util.Observable;
import java.util.Observer;

public class VersionUtils extends Observable {

    public static VersionObservableForSettings versionObservable;

    public static class VersionObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            if (versionObservable != null) {
                versionObservable.changeMe();
            }
        }
    }

    public static class VersionObservableForSettings extends Observable {
        // Zawsze kończy się NullPointerException
        public void changeMe() {
            throw new NullPointerException();
        }
    }

    public static class VersionObservable extends Observable {

        public void changeMe(String message) {
            // setChanged is required, because Observable.notifyObservers returns without notifying
            // anyone unless the changed flag is set.
            this.setChanged();
            this.notifyObservers();
        }
    }
}
