package task;

/**
 * A task that runs its body, execute(), on a thread of its own.
 * start() hands the body to a new thread and returns at once, so the
 * caller's thread (the UI or a service's main thread) never runs it.
 */
public abstract class BackgroundTask
{
    Thread thread = null;

    /**
     * The body of the task; runs on the task's own thread.
     */
    public abstract void execute();

    /**
     * Makes the thread that the body will run on.
     */
    public final void prepare()
    {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public void run() {
                    execute();
                }
            });
        }
    }

    /**
     * Runs the body on a new thread.
     */
    public final void start()
    {
        prepare();
        thread.start();
    }
}
