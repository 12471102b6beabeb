package labstub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Brings the lab server stand-in (stubs/) up once per test JVM, before the first test runs. */
public class StartStubListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        LabStubServer.start();
    }
}
