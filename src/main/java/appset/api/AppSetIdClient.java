/*
 * Client interface whose one method returns an asynchronous task yielding AppSetIdInfo.
 */
package appset.api;

import tasks.Task;

public interface AppSetIdClient {
    public abstract Task<AppSetIdInfo> getAppSetIdTask();
}
