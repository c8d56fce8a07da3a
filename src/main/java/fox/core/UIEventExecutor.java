/*
 * Lets callers ask whether they are on the UI thread and hand work to it.
 */
package fox.core;

public interface UIEventExecutor {
    boolean isUIThread();

    void run(Runnable process);
}
