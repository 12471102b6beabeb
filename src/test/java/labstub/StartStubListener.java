/*
 * A JUnit run listener whose testRunStarted sets java.vm.name before any test builds a Retrofit
 * client; LabStubServer.start returns at once if the server already runs.
 */
package labstub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part for each test JVM, before the first test runs: brings the lab server stand-in
 * (stubs/) up, and names the VM as Android does, so that Retrofit hands its callbacks to the main
 * thread as it does on a device.
 */
public class StartStubListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        LabStubServer.start();
    }
}
