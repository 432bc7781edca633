package lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands as root through the device's su.
 */
public class RootShell {
    private final String command;

    private RootShell(String command) {
        this.command = command;
    }

    public static RootShell su(String command) {
        return new RootShell(command);
    }

    /**
     * Runs the command with su -c and waits for it. Returns its exit code, or -1 when su can't be
     * started or the wait is interrupted.
     */
    public int exec() {
        try {
            Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            try (InputStream output = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                while (output.read(buffer) != -1) {
                    // drained, so the command never blocks on a full pipe
                }
            }
            return process.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Whether a root shell answers: false where there is no su or it refuses. */
    public static boolean isRootAvailable() {
        return su("id").exec() == 0;
    }
}
