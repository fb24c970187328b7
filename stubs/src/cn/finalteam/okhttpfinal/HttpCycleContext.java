package cn.finalteam.okhttpfinal;

/**
 * Stand-in for okhttpfinal's HttpCycleContext (okhttpfinal is not served on Maven Central): a screen
 * that sends requests names them with its key, so they can be cancelled together when it closes.
 */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
