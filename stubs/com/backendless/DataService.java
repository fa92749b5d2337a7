// Stand-in for the Backendless SDK table service (Backendless.Data / Backendless.Persistence);
// see com.backendless.Backendless.
package com.backendless;

import com.backendless.async.callback.AsyncCallback;

public class DataService {

    DataService() {
    }

    /** The table named after the class's simple name. */
    public <E> DataStore<E> of(Class<E> entityClass) {
        return new DataStore<E>(entityClass);
    }

    /** Inserts the object, or updates the stored one with the same objectId. */
    @SuppressWarnings("unchecked")
    public <E> void save(E entity, AsyncCallback<E> callback) {
        of((Class<E>) entity.getClass()).save(entity, callback);
    }
}
