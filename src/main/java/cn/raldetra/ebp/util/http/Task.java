package cn.raldetra.ebp.util.http;

/**
 * A unit of work that some executor runs; subclasses put the work in runTask.
 */
public abstract class Task {

    public Task() {
    }

    public abstract void runTask();
}
