package server;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Starts the replacement API server when the test run starts and stops it when the run ends. */
public class ServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        ApiServer.start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        ApiServer.stop();
    }
}
