/*
 * Runs RootShell against the su found on PATH and checks that exec returns only after the command
 * has finished, passing its exit code through unchanged.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Runs with stubs/ first on PATH, so su and settings are the stand-ins. */
public class RootShellTest {

    @Test
    public void execRunsTheCommandAsRootAndWaitsForIt() throws Exception {
        File marker = File.createTempFile("rootshell", ".txt");
        // Deleting the new temp file means the later read succeeds only if the command created it.
        marker.delete();
        // The sleep delays the file, so reading it right after exec shows that exec waited for the
        // command.
        assertEquals(0, RootShell.su("sleep 0.2; echo done > " + marker).exec());
        assertEquals("done", Files.readString(marker.toPath()).trim());
        marker.delete();
        // Exit code 3 comes back as is, not folded into -1.
        assertEquals(3, RootShell.su("exit 3").exec());
    }

    @Test
    public void rootIsAvailableWhereSuAnswers() {
        assertTrue(RootShell.isRootAvailable());
    }
}
